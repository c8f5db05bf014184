/*
 * Maps file extensions to a category, each with its drawable icon and two colour resources. Every
 * category but OTHER owns a fixed set of lowercase extensions. OTHER has no extensions and matches
 * everything, and because it is declared last, values() lists it after the specific types.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

import com.my.mail.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A kind of attached file, known by its extension, with the icon and colours its tile shows.
 */
public enum FileType {
    IMAGE(R.drawable.ic_file_image, R.color.file_type_image, R.color.file_type_image_info,
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "tif", "tiff"),
    PDF(R.drawable.ic_file_pdf, R.color.file_type_pdf, R.color.file_type_pdf_info, "pdf"),
    DOCUMENT(R.drawable.ic_file_document, R.color.file_type_document, R.color.file_type_document_info,
            "doc", "docx", "odt", "rtf", "txt", "xls", "xlsx", "ods", "csv", "ppt", "pptx", "odp"),
    ARCHIVE(R.drawable.ic_file_archive, R.color.file_type_archive, R.color.file_type_archive_info,
            "zip", "rar", "7z", "gz", "tar", "bz2"),
    MEDIA(R.drawable.ic_file_media, R.color.file_type_media, R.color.file_type_media_info,
            "mp3", "wav", "ogg", "m4a", "flac", "mp4", "avi", "mkv", "mov", "3gp", "webm"),
    OTHER(R.drawable.ic_file_other, R.color.file_type_other, R.color.file_type_other_info);

    @DrawableRes
    private final int mRes;
    @ColorRes
    private final int mBackground;
    @ColorRes
    private final int mTextInfoBackground;
    private final Set<String> mExtensions;

    FileType(@DrawableRes int res, @ColorRes int background, @ColorRes int textInfoBackground, String... extensions) {
        mRes = res;
        mBackground = background;
        mTextInfoBackground = textInfoBackground;
        // Copied into a HashSet so that matches does one hash lookup per call.
        mExtensions = new HashSet<>(Arrays.asList(extensions));
    }

    /**
     * Whether a file with this extension (with or without its leading dot) is of this type; every
     * extension is of type OTHER.
     */
    public boolean matches(String extension) {
        // Answers true before the extension is examined, so even null or empty input matches
        // OTHER.
        if (this == OTHER) {
            return true;
        }
        // Lower-cased with the English locale so the result does not depend on the device's
        // language. ".JPG" becomes ".jpg", then "jpg", which IMAGE matches, while null becomes ""
        // and matches no specific type.
        String ext = extension == null ? "" : extension.toLowerCase(Locale.ENGLISH);
        return mExtensions.contains(ext.startsWith(".") ? ext.substring(1) : ext);
    }

    @DrawableRes
    public int getRes() {
        return mRes;
    }

    public int getBackground() {
        return mBackground;
    }

    public int getTextInfoBackground() {
        return mTextInfoBackground;
    }
}
