/*
 * Creates the meta_threads table if it is absent and adds two boolean flag columns, system and
 * metathread, to the folder table.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From160To161 implements Migration {

    /**
     * IF NOT EXISTS leaves any existing meta_threads table as it is, without checking whether its
     * columns match this definition.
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
            "`mark_time` BIGINT , " +
            "`move_time` BIGINT , " +
            "`messages_count` INTEGER NOT NULL , " +
            "`new_emails_count` INTEGER NOT NULL , " +
            "`priority` VARCHAR NOT NULL , " +
            "`server_last_message_id` VARCHAR NOT NULL , " +
            "`unread_count` BIGINT NOT NULL " +
            ") ";

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL(CREATE_META_THREADS_TABLE);
        // Existing folder rows read 0 for each new flag; ADD COLUMN fails if the column is already
        // present.
        db.execSQL("ALTER TABLE `folder` ADD COLUMN `system` BOOLEAN DEFAULT 0;");
        db.execSQL("ALTER TABLE `folder` ADD COLUMN `metathread` BOOLEAN DEFAULT 0;");
    }
}
