/*
 * Builds the directory for prefetched attachment files under the app's external cache, as
 * <cache>/attachments/<sender email>/<account email>/<message id>/. It returns null instead of a
 * path when there is no external cache dir or storage is not mounted writable.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import ru.pelraro.mailbox.content.ExternalStorageUnavailableException;
import ru.pelraro.utils.StorageUtils;
import ru.pelraro.utils.address.AddressEntry;
import ru.pelraro.utils.address.AddressParser;

public class AttachPrefetchMigrationUtils {

    public static File getPrefetchAttachDir(Context context, String from, String msgAccount, String messageId) throws ExternalStorageUnavailableException {
        File file = null;
        // Needs both a cache dir and a writable mounted state; otherwise file stays null.
        if (context.getExternalCacheDir() != null && Environment.MEDIA_MOUNTED.equals(StorageUtils.getExternalStorageState()) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(StorageUtils.getExternalStorageState())) {
            String dir = context.getExternalCacheDir().getAbsolutePath();
            file = new File(dir, getAttachSubPath(from, msgAccount, messageId));
        }
        return file;
    }

    private static String getAttachSubPath(String from, String account, String messageId) {
        return "/attachments/" + extractEmail(from) + "/" + extractEmail(account) + "/" + messageId + "/";
    }

    private static String extractEmail(String addrField) {
        AddressEntry[] entries = AddressParser.parse(addrField);
        // Only the first parsed address counts, and a field with none yields an empty path
        // segment.
        return entries.length > 0 ? entries[0].getEmail() : "";
    }

}
