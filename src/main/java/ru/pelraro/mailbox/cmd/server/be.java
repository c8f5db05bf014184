/*
 * Deletes a named folder under the app's cache directory depth first, so each directory's children
 * are removed before the directory itself.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import java.io.File;

/**
 * Removes a folder of downloaded server files (e.g. stored attachment previews) from the app's
 * cache directory.
 */
public final class be {

    private be() {
    }

    public static void a(Context context, String folderName) {
        delete(new File(context.getCacheDir(), folderName));
    }

    private static void delete(File file) {
        // listFiles returns null for plain files and for missing paths, which ends the recursion.
        // The result of each delete call is not checked.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
