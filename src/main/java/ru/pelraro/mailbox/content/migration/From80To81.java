/*
 * Issues no SQL. Its migrate only writes one debug line under the From80To81 tag, so schema and
 * rows stay exactly as they were. Running it any number of times has the same result.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Step 80 to 81. Nothing in the code tells what this step changed, so it changes nothing.
 */
@LogConfig(logLevel = Level.D, logTag = "From80To81")
public class From80To81 implements Migration {

    private static final Log LOG = Log.getLog(From80To81.class);

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        LOG.d("migration From80To81: nothing to change");
    }
}
