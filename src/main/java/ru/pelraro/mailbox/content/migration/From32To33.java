/*
 * Adds a has_content flag to mail_message, sets it from whether each row's content is null, then
 * clears all content. The two flag UPDATEs must run before the final one, since nulling content
 * first would mark every row 'FALSE'. Failures reach the caller; the finally block only logs.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "32To33 migration")
public class From32To33 implements Migration {

    private static final Log LOG = Log.getLog(From32To33.class);

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        try {
            LOG.i("start migration");
            final String hasContentColumnName = "has_content";
            database.execSQL("ALTER TABLE 'mail_message' add column " + hasContentColumnName + " BOOLEAN;");
            LOG.v("column added");
            database.execSQL("UPDATE 'mail_message' SET has_content = 'TRUE' WHERE content IS NOT NULL;");
            LOG.v("set to true performed");
            database.execSQL("UPDATE 'mail_message' SET has_content = 'FALSE' WHERE content IS NULL;");
            LOG.v("set to false performed");
            database.execSQL("UPDATE 'mail_message' SET content = NULL;");
            LOG.v("clear content completed");
        } finally {
            LOG.i("finish migration");
        }
    }
}
