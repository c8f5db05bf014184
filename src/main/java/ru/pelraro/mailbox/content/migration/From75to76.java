/*
 * Adds one nullable INTEGER column to the notification table, logging a debug line before and
 * after. Existing rows get NULL there, since no default is given. SQLite rejects adding a column
 * that already exists, so this step cannot run twice on one database.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Adds the multiple-messages flag of a thread to stored notifications, the one change of the
 * shortcut From66To78 that no step from 66 to 77 makes; it stands between the work of 74→75 and
 * 76→77 there.
 */
@LogConfig(logLevel = Level.D, logTag = "From75to76")
public class From75to76 implements Migration {

    private static final Log LOG = Log.getLog(From75to76.class);

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        LOG.d("start migration");
        db.execSQL("ALTER TABLE notification ADD COLUMN thread_has_multiple_messages INTEGER;");
        LOG.d("finish migration");
    }
}
