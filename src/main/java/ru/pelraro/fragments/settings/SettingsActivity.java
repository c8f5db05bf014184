/*
 * Builds the main settings screen from a preferences resource. When the configuration enables
 * sounds, it appends a category with one checkbox for each sound that is allowed. It also opens
 * the protection settings once a PIN check made for them comes back successful, and it reads a
 * test value for the mail polling delay.
 */
package ru.pelraro.fragments.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.my.mail.R;

import ru.pelraro.AbstractRepository;
import ru.pelraro.fragments.settings.pin.ProtectionSettingsActivity;
import ru.pelraro.sound.PreferenceSound;
import ru.pelraro.sound.Sounds;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.utils.Locator;

/**
 * The app's settings: signature, undo time, screen orientation, contacts sync, PIN protection,
 * push quiet hours, the sounds the configuration allows.
 */
public class SettingsActivity extends BaseSettingsActivity {

    @Override
    protected int getPreferencesResId() {
        return R.xml.settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs the transactions still queued, so a preference fragment added to the content
        // container is attached when it is looked up by that id.
        getFragmentManager().executePendingTransactions();
        PreferenceFragment fragment = (PreferenceFragment) getFragmentManager().findFragmentById(android.R.id.content);
        // Without the fragment there is no screen to add to, so the sound category is skipped.
        if (fragment != null && Locator.from(this).locate(AbstractRepository.class).getConfiguration().hasEnabledSounds()) {
            addSoundSwitches(fragment);
        }
    }

    /**
     * A switch for each sound the configuration lets play, titled by the string named as its
     * preference key.
     */
    private void addSoundSwitches(PreferenceFragment fragment) {
        PreferenceCategory sounds = new PreferenceCategory(this);
        sounds.setTitle(R.string.settings_sounds);
        fragment.getPreferenceScreen().addPreference(sounds);
        for (PreferenceSound sound : Sounds.getAllSounds()) {
            // Sounds the configuration disallows get no switch at all.
            if (!sound.isEnabledInConfig(this)) {
                continue;
            }
            CheckBoxPreference item = new CheckBoxPreference(this);
            // Keying the checkbox with the sound's key makes its ticked state persist under that
            // same key.
            item.setKey(sound.getKey());
            // Looks up a string resource whose name is the key; the lookup gives 0 when no such
            // string exists.
            item.setTitle(getResources().getIdentifier(sound.getKey(), "string", getPackageName()));
            // The initial tick comes from the sound itself.
            item.setChecked(sound.isEnabledByUser(this));
            sounds.addPreference(item);
        }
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
            // Parsing examples: "15" gives 15, " 15 " gives 15 after the trim, and a missing value
            // gives 0.
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            // Text that isn't a whole number, such as "abc" or "", also means no override.
            return 0;
        }
    }
}
