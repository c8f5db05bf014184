/*
 * Supplies a Migration step whose migrate body only hands one fixed message to LOG.d and runs no
 * statement on the database.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Step 104 to 105. Nothing in the code tells what this step changed, so it changes nothing.
 */
@LogConfig(logLevel = Level.D, logTag = "From104To105")
public class From104To105 implements Migration {

    private static final Log LOG = Log.getLog(From104To105.class);

    /**
     * db is never read, and this body raises no SQLException despite declaring it.
     */
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        LOG.d("migration From104To105: nothing to change");
    }
}
