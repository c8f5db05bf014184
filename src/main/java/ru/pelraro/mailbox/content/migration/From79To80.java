/*
 * Issues no SQL. Its migrate only writes one debug line under the From79To80 tag, so schema and
 * rows stay exactly as they were. Running it any number of times has the same result.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Step 79 to 80. Nothing in the code tells what this step changed, so it changes nothing.
 */
@LogConfig(logLevel = Level.D, logTag = "From79To80")
public class From79To80 implements Migration {

    private static final Log LOG = Log.getLog(From79To80.class);

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        LOG.d("migration From79To80: nothing to change");
    }
}
