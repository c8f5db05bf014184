package ru.pelraro.fragments.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import com.my.mail.R;

/**
 * The app's settings: signature, undo time, screen orientation, contacts sync, PIN protection,
 * push quiet hours.
 */
public class SettingsActivity extends BaseSettingsActivity {

    @Override
    protected int getPreferencesResId() {
        return R.xml.settings;
    }

    /**
     * A test setting: the seconds between polls for new mail, when set to more than 0.
     */
    public static int getOverridePushDelay(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(SettingsKeys.OVERRIDE_PUSH_DELAY, null);
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
