/*
 * Adds a to_full VARCHAR column to mail_message and deletes every message whose mFolder is 500000
 * or 500001, the folders the log lines call sent and draft. Each statement runs separately, so a
 * failure after the ALTER leaves the new column in place while the exception reaches the caller.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From33To34")
public class From33To34 implements Migration {

    private static final Log LOG = Log.getLog(From33To34.class);

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        try {
            LOG.i("start migration");
            database.execSQL("ALTER TABLE 'mail_message' ADD COLUMN to_full VARCHAR;");
            LOG.v("column added");
            database.execSQL("DELETE FROM 'mail_message' WHERE mFolder = 500000;");
            LOG.v("sent cleared");
            database.execSQL("DELETE FROM 'mail_message' WHERE mFolder = 500001;");
            LOG.v("draft cleared");
        } finally {
            LOG.i("finish migration");
        }
    }
}
