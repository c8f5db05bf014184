/*
 * When app PIN protection is enabled in the default shared preferences, turns the
 * allow-screenshots preference off; the database argument is not touched.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.sql.SQLException;

public class From159To160 extends MigrationWithContext implements Migration {

    protected From159To160(Context context) {
        super(context);
    }

    /**
     * These keys must equal the preference keys used elsewhere, or the read finds the false
     * default and nothing changes.
     */
    private final static String KEY_PIN_ENABLED = "app_protection_pin_enable";
    private final static String KEY_ALLOW_SCREENSHOTS = "allow_screenshots";

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean pinEnabled = preferences.getBoolean(KEY_PIN_ENABLED, false);
        if (pinEnabled) {
            // Screenshots are switched off only when the PIN is on; otherwise the existing
            // screenshot setting is left as it was.
            preferences.edit()
                    .putBoolean(KEY_ALLOW_SCREENSHOTS, false)
                    .apply();
        }
    }
}
