/*
 * Moves mark_time and move_time from meta_threads onto the folder table. The migration adds four
 * sync columns to folder, then rebuilds meta_threads without the two time columns by renaming the
 * old table, creating the new one and copying rows across. Before the renamed copy is dropped, its
 * time values are written onto the matching folder rows.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From163To164 implements Migration {

    /**
     * Same schema as the earlier meta_threads definition minus mark_time and move_time; the INSERT
     * below must list columns in this order.
     */
    private final static String CREATE_META_THREADS_TABLE = "CREATE TABLE IF NOT EXISTS `meta_threads` (" +
            "`account` VARCHAR NOT NULL , " +
            "`category` VARCHAR NOT NULL , " +
            "`date` BIGINT NOT NULL , " +
            "`folder_id` BIGINT NOT NULL , " +
            "`folder_name` VARCHAR NOT NULL , " +
            "`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
            "`last_domains` VARCHAR NOT NULL , " +
            "`local_last_message_id` VARCHAR NOT NULL , " +
            "`messages_count` INTEGER NOT NULL , " +
            "`new_emails_count` INTEGER NOT NULL , " +
            "`priority` VARCHAR NOT NULL , " +
            "`server_last_message_id` VARCHAR NOT NULL , " +
            "`unread_count` BIGINT NOT NULL " +
            ") ";

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE `folder` ADD COLUMN `move_time` BIGINT DEFAULT 0;");
        db.execSQL("ALTER TABLE `folder` ADD COLUMN `mark_time` BIGINT DEFAULT 0;");
        db.execSQL("ALTER TABLE `folder` ADD COLUMN `server_last_modified` BIGINT DEFAULT 0;");
        // These columns must exist before copySyncDataToFolders writes move_time and mark_time
        // into them.
        db.execSQL("ALTER TABLE `folder` ADD COLUMN `server_last_message_id` VARCHAR DEFAULT '';");

        copyMetaThreads(db);
    }

    private void copyMetaThreads(SQLiteDatabase db) {
        // The table is rebuilt by rename, create and copy so that the two time columns are gone
        // from the new meta_threads.
        db.execSQL("ALTER TABLE `meta_threads` RENAME TO `meta_threads_tmp`;");
        db.execSQL(CREATE_META_THREADS_TABLE);
        // The id column is copied explicitly, so existing thread ids survive the rebuild.
        db.execSQL("INSERT INTO `meta_threads` " +
                "SELECT `account`, `category`, `date`, `folder_id`, `folder_name`," +
                "`id`, `last_domains`, `local_last_message_id`, `messages_count`," +
                "`new_emails_count`, `priority`, `server_last_message_id`, `unread_count` " +
                "FROM `meta_threads_tmp`;");
        // Must run before the DROP, because it reads the time values from meta_threads_tmp.
        copySyncDataToFolders(db);
        db.execSQL("DROP TABLE `meta_threads_tmp`;");
    }

    private void copySyncDataToFolders(SQLiteDatabase db) {
        // When several threads point at the same folder and account, each UPDATE overwrites the
        // last, so the final row in cursor order decides the stored times.
        Cursor cursor = db.rawQuery("SELECT `folder_id`, `mark_time`, `move_time`, `account` FROM `meta_threads_tmp`;", new String[]{});
        try {
            while (cursor.moveToNext()) {
                final long folderId = cursor.getLong(0);
                final long markTime = cursor.getLong(1);
                final long moveTime = cursor.getLong(2);
                // Folders are matched on both _id and account; folders with no thread keep the 0
                // default from the ALTER statements above.
                db.execSQL("UPDATE `folder` SET `move_time` = ?" +
                        ", `mark_time` = ?" +
                        " WHERE `_id` = ?" +
                        " AND `account` = ?",
                        new Object[]{moveTime, markTime, folderId, cursor.getString(3)});
            }
        } finally {
            cursor.close();
        }
    }
}
