/*
 * Builds content URIs for files under the app's FileProvider authority, which is the package name
 * plus ".files".
 */
package ru.pelraro.share;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Gives other apps read access to the app's saved attachments through content URIs
 * (authority "&lt;package&gt;.files", paths in xml/mail_file_paths).
 */
public class MailFileProvider extends FileProvider {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".files";
    }

    /**
     * getUriForFile throws IllegalArgumentException when the file lies outside the configured
     * paths.
     */
    public static Uri getUri(Context context, File file) {
        return getUriForFile(context, getAuthority(context), file);
    }
}
