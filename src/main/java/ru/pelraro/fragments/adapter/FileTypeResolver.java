/*
 * Returns the first FileType in declaration order whose matches accepts the extension; OTHER is
 * skipped in the loop and only ever comes back as the fallback.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;

import ru.pelraro.mailbox.content.FileType;

/**
 * The kind of file an extension stands for (its tile's icon and colours).
 */
public class FileTypeResolver {

    public FileType resolve(String extension, Context context) {
        for (FileType type : FileType.values()) {
            if (type != FileType.OTHER && type.matches(extension)) {
                return type;
            }
        }
        return FileType.OTHER;
    }
}
