/*
 * Adds four nullable VARCHAR columns to `mail_message` for version 66: `snippet_index`,
 * `from_full_index`, `to_full_index` and `theme_index`. Existing rows get NULL in each, since no
 * default is given. Each column needs its own statement because SQLite's ALTER TABLE ADD COLUMN
 * adds one column at a time.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From65To66 migration")
public class From65To66 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From65To66.class);
    protected From65To66(final Context context) {
        super(context);
    }

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        LOG.i("start migration");

        database.execSQL("ALTER TABLE 'mail_message' add column snippet_index VARCHAR;");
        LOG.v("column added");

        database.execSQL("ALTER TABLE 'mail_message' add column from_full_index VARCHAR;");
        LOG.v("column added");

        database.execSQL("ALTER TABLE 'mail_message' add column to_full_index VARCHAR;");
        LOG.v("column added");

        database.execSQL("ALTER TABLE 'mail_message' add column theme_index VARCHAR;");
        LOG.v("column added");
    }
}
