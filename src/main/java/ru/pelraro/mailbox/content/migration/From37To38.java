/*
 * Adds a type column to the accounts table and sets it to 'DEFAULT' on every existing row; rows
 * inserted later get no value from this step. The finally block only logs, so a failed ALTER still
 * reaches the caller.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From37To38")
public class From37To38 implements Migration {

    private static final Log LOG = Log.getLog(From37To38.class);

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        try {
            LOG.i("start");
            db.execSQL("ALTER TABLE 'accounts' add column type VARCHAR;");
            LOG.v("column added");
            db.execSQL("UPDATE 'accounts' SET type = 'DEFAULT';");
            LOG.v("set to DEFAULT performed");
        } finally {
            LOG.i("finish");
        }
    }
}
