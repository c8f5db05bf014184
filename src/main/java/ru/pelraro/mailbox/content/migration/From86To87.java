/*
 * Issues no SQL and only logs one debug line. It takes a Context through the protected
 * constructor, which the base class keeps, but migrate never reads it. Only this package or
 * subclasses can create it.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Step 86 to 87. Nothing in the code tells what this step changed, so it changes nothing.
 */
@LogConfig(logLevel = Level.D, logTag = "From86To87")
public class From86To87 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From86To87.class);

    protected From86To87(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        LOG.d("migration From86To87: nothing to change");
    }
}
