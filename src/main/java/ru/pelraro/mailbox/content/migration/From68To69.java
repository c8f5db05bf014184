/*
 * Adds a nullable BIGINT `original_body_len` column to `mais_attachments` for version 69, and
 * existing attachment rows get NULL there. The two verbose log lines bracket the single statement,
 * so only the first appears if the statement throws.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From68To69")
public class From68To69 extends MigrationWithContext implements Migration{
    private static final Log LOG = Log.getLog(From68To69.class);

    protected From68To69(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        LOG.v("migration From68To69 started");
        database.execSQL("ALTER TABLE mais_attachments ADD COLUMN original_body_len BIGINT;");
        LOG.v("migration From68To69 finished successfully");
    }
}
