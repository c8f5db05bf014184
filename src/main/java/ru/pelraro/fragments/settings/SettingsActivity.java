package ru.pelraro.fragments.settings;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.my.mail.R;

import ru.pelraro.fragments.settings.pin.ProtectionSettingsActivity;
import ru.pelraro.ui.RequestCode;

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
     * The PIN asked for by the "PIN protection" entry was right: the protection settings open.
     */
    @Override
    protected void handleActivityResult(RequestCode requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode.VALIDATE_PIN_BEFORE_ENTER_SETTINGS && resultCode == RESULT_OK) {
            startActivity(new Intent(this, ProtectionSettingsActivity.class));
        }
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
