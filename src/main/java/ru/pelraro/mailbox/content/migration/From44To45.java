/*
 * Adds the order_index column to filters_table. The finally block logs the finish even when the
 * ALTER throws, and the exception still propagates to the caller.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From44To45")
public class From44To45 implements Migration {

    private static final Log LOG = Log.getLog(From44To45.class);

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        try {
            LOG.i("start migration");
            // Existing filter rows get NULL for order_index.
            db.execSQL("ALTER TABLE 'filters_table' add column order_index SMALLINT;");
            LOG.v("column added");
        } finally {
            LOG.i("finish migration");
        }
    }
}
