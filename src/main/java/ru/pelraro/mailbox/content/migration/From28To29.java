/*
 * Deletes every row from mail_message_content, leaving the table and its schema in place for later
 * use.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From28To29")
public class From28To29 implements Migration {
    private final static Log LOG = Log.getLog(From28To29.class);

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("DELETE FROM '" + "mail_message_content" + "';");
    }

}
