/*
 * Supplies a Migration step built with a Context, whose migrate body only hands one fixed message
 * to LOG.d and runs no statement on the database.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Step 122 to 123. Nothing in the code tells what this step changed, so it changes nothing.
 */
@LogConfig(logLevel = Level.D, logTag = "From122To123")
public class From122To123 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From122To123.class);

    /**
     * Forwards context to MigrationWithContext; being protected, it can be called only from this
     * package or from a subclass.
     */
    protected From122To123(Context context) {
        super(context);
    }

    /**
     * db is never read, nothing from the superclass is used here, and no SQLException is raised.
     */
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        LOG.d("migration From122To123: nothing to change");
    }
}
