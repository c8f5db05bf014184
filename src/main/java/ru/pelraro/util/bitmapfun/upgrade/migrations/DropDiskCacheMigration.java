/*
 * Wipes the image cache during a schema upgrade: it deletes every row of image_parameters and then
 * empties the external and internal cache directories, leaving the directories themselves in
 * place.
 */
package ru.pelraro.util.bitmapfun.upgrade.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import ru.pelraro.mailbox.content.migration.Migration;
import ru.pelraro.mailbox.content.migration.MigrationWithContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;

@LogConfig(logLevel = Level.D, logTag = "DropDiskCacheMigration")
class DropDiskCacheMigration extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(DropDiskCacheMigration.class);

    protected DropDiskCacheMigration(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) {
        log.d("start drop migration");
        db.execSQL("DELETE FROM 'image_parameters';");
        // getExternalCacheDir can return null when shared storage is unavailable, and
        // clearDirectory skips a null directory.
        File externalCacheDir = getContext().getExternalCacheDir();
        clearDirectory(externalCacheDir);
        File internalCacheDir = getContext().getCacheDir();
        clearDirectory(internalCacheDir);
    }

    /**
     * Deletes only the direct children, each through FileUtils.deleteQuietly. listFiles returns
     * null when the directory cannot be listed, so a null at either level means nothing is
     * deleted.
     */
    private void clearDirectory(File directory) {
        if (directory != null) {
            File[] cachedFiles = directory.listFiles();
            if (cachedFiles != null) {
                for (File cachedFile : cachedFiles) {
                    FileUtils.deleteQuietly(cachedFile);
                }
            }
        }
    }

}
