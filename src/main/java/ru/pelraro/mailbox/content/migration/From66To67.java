/*
 * Adds threading for version 67: a nullable `mail_thread_id` column on `mail_message`, a
 * `mail_thread` table unique on (account, _id), and a `mail_thread_representation` table unique on
 * (mail_thread, folder_id). The CREATE statements lack IF NOT EXISTS, so they throw if the tables
 * already exist.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From66To67 migration")
public class From66To67 extends MigrationWithContext implements Migration {

    @SuppressWarnings("UnusedDeclaration")
    private static final Log LOG = Log.getLog(From66To67.class);

    protected From66To67(final Context context) {
        super(context);
    }

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        database.execSQL("ALTER TABLE mail_message ADD COLUMN mail_thread_id VARCHAR;");
        // `mail_thread` has no last-modified column at this version; From72To73 adds
        // `mail_thread_last_modified` to it later.
        database.execSQL("CREATE TABLE `mail_thread` (`account` VARCHAR , `_id` VARCHAR , `priority` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `length` INTEGER , UNIQUE (`account`,`_id`) ) ");
        // The representation table keys on its own `_id` and points at a thread through the
        // integer `mail_thread`; the UNIQUE pair allows one representation per thread per folder.
        database.execSQL("CREATE TABLE `mail_thread_representation` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT , `blind_copy` VARCHAR , `copy` VARCHAR , `date` VARCHAR , `from` VARCHAR , `last` VARCHAR , `changes_payload` BLOB , `mail_thread` INTEGER , `snippet` VARCHAR , `subject` VARCHAR , `to` VARCHAR , `length_flagged` INTEGER , `folder_id` BIGINT , `has_attach` SMALLINT , `is_flagged` SMALLINT , `is_unread` SMALLINT , `changes` INTEGER , `messages_count` INTEGER , `length_unread` INTEGER , UNIQUE (`mail_thread`,`folder_id`) ) ");
    }
}
