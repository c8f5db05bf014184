/*
 * Maps a file extension to its MIME type through the platform's MimeTypeMap. It also answers
 * whether the type is an image type, and whether any installed app will view such a file.
 */
package ru.pelraro.filemanager.filetype;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.webkit.MimeTypeMap;

import java.util.Locale;

import ru.pelraro.utils.safeutils.SafePackageInfoQuery;

/**
 * MIME types of file extensions (without the dot, any case) and whether the device can open them.
 */
public final class FileTypeChecker {

    private FileTypeChecker() {
    }

    @Nullable
    public static String getMimeType(String extension) {
        if (extension == null || extension.isEmpty()) {
            return null;
        }
        // Lowercased with the root locale, since the map's keys are lowercase: JPG finds
        // image/jpeg.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }

    public static boolean isImageExtension(String extension) {
        String mimeType = getMimeType(extension);
        return mimeType != null && mimeType.startsWith("image/");
    }

    /**
     * True when the type is unknown or no installed app views it.
     */
    public static boolean isUnsupportedFormat(String extension, Context context) {
        String mimeType = getMimeType(extension);
        if (mimeType == null) {
            return true;
        }
        // A VIEW intent built from a made-up file uri with this extension and type asks the
        // package manager whether any activity would handle such a file.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///probe." + extension), mimeType);
        // A null result means no activity was resolved, and that counts as unsupported.
        return SafePackageInfoQuery.from(context).resolveActivity(view).withDefault(null).execute() == null;
    }
}
