/*
 * Deletes two keys from the default shared preferences and does not touch the database. Removing a
 * key that is not present has no effect, and each apply() commits asynchronously. The finish is
 * logged even if an edit throws.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From45To46")
public class From45To46 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From45To46.class);

    public From45To46(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        LOG.v("start");
        try {
            // Each key is removed through its own editor and apply().
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().remove("ru.pelraro.preference_scheme_push").apply();
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().remove("ru.pelraro.preference_scheme_avatar").apply();
        }finally {
            LOG.v("finish");
        }
    }
}
