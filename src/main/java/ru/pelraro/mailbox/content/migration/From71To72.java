/*
 * Adds a nullable VARCHAR `thread_id` column to `notification` for version 72; existing
 * notification rows get NULL, and nothing else in the schema changes.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Log;

public class From71To72 extends MigrationWithContext implements Migration{
    private static final Log LOG = Log.getLog(From71To72.class);

    protected From71To72(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        LOG.v("migration From71To72 started");
        database.execSQL("ALTER TABLE notification ADD COLUMN thread_id VARCHAR;");
        LOG.v("migration From71To72 finished successfully");
    }
}
