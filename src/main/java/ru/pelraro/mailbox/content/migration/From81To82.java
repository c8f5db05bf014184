/*
 * Issues no SQL. Its migrate only writes one debug line under the From81To82 tag, so schema and
 * rows stay exactly as they were. Running it any number of times has the same result.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Step 81 to 82. Nothing in the code tells what this step changed, so it changes nothing.
 */
@LogConfig(logLevel = Level.D, logTag = "From81To82")
public class From81To82 implements Migration {

    private static final Log LOG = Log.getLog(From81To82.class);

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        LOG.d("migration From81To82: nothing to change");
    }
}
