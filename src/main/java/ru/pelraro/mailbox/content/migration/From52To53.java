/*
 * Rewrites the attachment prefetch preference: a stored WIFI becomes NEVER, and any other stored
 * value is left as it is. When the key is missing, the default "NEVER" is read and nothing is
 * written.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.sql.SQLException;

import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From52To53")
public class From52To53 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From52To53.class);

    public From52To53(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        // valueOf throws IllegalArgumentException if the stored string is not the exact name of a
        // PrefetchAttach constant.
        BaseSettingsActivity.PrefetchAttach value = BaseSettingsActivity.PrefetchAttach.valueOf(PreferenceManager
                .getDefaultSharedPreferences(getContext())
                .getString("prefs_key_prefetch_attach", "NEVER"));
        if (value == BaseSettingsActivity.PrefetchAttach.WIFI) {
            // The new value is written by name with apply(), so the commit is asynchronous.
            PreferenceManager
                    .getDefaultSharedPreferences(getContext())
                    .edit()
                    .putString("prefs_key_prefetch_attach", "NEVER")
                    .apply();
        }
    }
}
