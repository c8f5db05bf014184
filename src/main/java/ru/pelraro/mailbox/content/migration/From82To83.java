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
 * Step 82 to 83. Nothing in the code tells what this step changed, so it changes nothing.
 */
@LogConfig(logLevel = Level.D, logTag = "From82To83")
public class From82To83 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From82To83.class);

    protected From82To83(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        LOG.d("migration From82To83: nothing to change");
    }
}
