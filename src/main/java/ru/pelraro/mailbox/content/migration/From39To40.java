/*
 * Sets the let_body_re_plain and let_body_fwd_plain columns to NULL in every mail_message_content
 * row and leaves other columns alone. There is no try block, so a failure skips the end log and
 * reaches the caller.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From39To40")
public class From39To40 implements Migration {

    private static final Log LOG = Log.getLog(From39To40.class);

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        LOG.v("start");
        db.execSQL("UPDATE 'mail_message_content' SET let_body_re_plain = NULL, let_body_fwd_plain = null;");
        LOG.v("end");
    }
}
