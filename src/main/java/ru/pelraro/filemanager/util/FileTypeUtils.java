/*
 * Classifies extensions: pictures by MIME type through FileTypeChecker, and videos by name against
 * a fixed set.
 */
package ru.pelraro.filemanager.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import ru.pelraro.filemanager.filetype.FileTypeChecker;

/**
 * Kinds of files by extension (without the dot, any case).
 */
public final class FileTypeUtils {
    /**
     * Video types the platform can make a thumbnail of.
     */
    private static final Set<String> FAVORITE_VIDEOS = new HashSet<>(Arrays.asList("mp4", "3gp", "m4v", "webm", "mkv"));

    private FileTypeUtils() {
    }

    public static boolean isPicture(String extension) {
        return FileTypeChecker.isImageExtension(extension);
    }

    public static boolean isFavoriteVideo(String extension) {
        // Null gives false. The extension is lowercased with the root locale, so MP4 matches mp4.
        return extension != null && FAVORITE_VIDEOS.contains(extension.toLowerCase(Locale.ROOT));
    }
}
