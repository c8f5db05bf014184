/*
 * Moves the schema to 64 in two steps: it adds a nullable `close_timestamp` column to
 * `advertising_banners`, then sets `allowed_folders` to 'ALL' on the rows of
 * `advertising_settings`. The finish message is logged even when either step throws.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From63To64")
public class From63To64 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From63To64.class);

    protected From63To64(final Context context) {
        super(context);
    }

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        try {
            addNewColumn(database);
            changeValue(database);
        } finally {
            LOG.i("finish migration");
        }

    }

    private void addNewColumn(final SQLiteDatabase database) throws SQLException {
        LOG.i("start migration : alter table");
        database.execSQL("ALTER TABLE 'advertising_banners' add column close_timestamp BIGINT;");
        LOG.v("column close_timestamp into table 'advertising_banners' successfully added");
    }

    private void changeValue(final SQLiteDatabase database) throws SQLException {
        LOG.i("start migration : change value");
        // There is no WHERE clause, so every existing settings row is overwritten whatever its
        // earlier folder list; an empty table leaves nothing to change.
        database.execSQL("UPDATE 'advertising_settings' SET 'allowed_folders' = 'ALL';");
        LOG.v("column value into table 'advertising_settings' successfully changed");
    }
}
