/*
 * Runs one ALTER TABLE on accounts, between two debug log lines.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The IMAP step: accounts get the transport they talk through (MailboxProfile.transport_type, the
 * one accounts column no other step adds); existing accounts keep HTTP.
 */
@LogConfig(logLevel = Level.D, logTag = "From96To97Imap")
public class From96To97Imap implements Migration {

    private static final Log LOG = Log.getLog(From96To97Imap.class);

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        LOG.d("start migration");
        // SQLite fills a column added with a constant DEFAULT with that value in every existing
        // row. Later inserts that omit the column also get 'HTTP'. The backquotes quote the
        // identifiers. The statement fails if transport_type already exists.
        db.execSQL("ALTER TABLE `accounts` ADD COLUMN `transport_type` VARCHAR DEFAULT 'HTTP';");
        LOG.d("finish migration");
    }
}
