/*
 * Each settings screen subclass supplies an XML resource id. onCreate places a SettingsFragment
 * holding that id in the content view, and the fragment inflates the preferences from it. The
 * static helpers read and write the default shared preferences under SettingsKeys names. They fall
 * back to built-in defaults when a key is missing or holds text that is not a number. Push quiet
 * hours are stored as times of day made by TimePreference.toTimeMillis, so the stored ends and the
 * time being checked compare on one scale.
 */
package ru.pelraro.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.annotation.XmlRes;

import com.my.mail.R;

import java.util.Calendar;

import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.util.push.PushUpdater;
import ru.pelraro.utils.Locator;

/**
 * Base of the settings screens (a preference list from an XML resource) and the reader of the
 * settings the rest of the app uses.
 */
public abstract class BaseSettingsActivity extends BaseMailActivity {

    /**
     * Used when the undo preference is absent or not a number: 5000 ms, which is five seconds.
     */
    private static final long DEFAULT_UNDO_TIMEOUT = 5000L;
    /**
     * By default the quiet hours run from 23:00 to 8:00, so they span midnight.
     */
    private static final long DEFAULT_PUSH_BORDER_FROM = TimePreference.toTimeMillis(23, 0);
    private static final long DEFAULT_PUSH_BORDER_TO = TimePreference.toTimeMillis(8, 0);

    /**
     * When attachments are downloaded ahead of opening a message.
     */
    public enum PrefetchAttach {
        NEVER, WIFI, ALWAYS
    }

    @XmlRes
    protected abstract int getPreferencesResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so a new one is
        // created only on a first start.
        if (savedInstanceState == null) {
            SettingsFragment fragment = new SettingsFragment();
            Bundle args = new Bundle();
            args.putInt(SettingsFragment.ARG_PREFERENCES, getPreferencesResId());
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    /**
     * The preference list of a settings screen.
     */
    public static class SettingsFragment extends PreferenceFragment {
        static final String ARG_PREFERENCES = "preferences";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The resource id comes from the argument bundle, so it survives the fragment being
            // recreated by the system.
            addPreferencesFromResource(getArguments().getInt(ARG_PREFERENCES));
        }
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * How long an operation can be undone, in milliseconds.
     */
    public static long getUndoTimeout(Context context) {
        // The value is stored as a string and parsed here. A missing key or non-numeric text both
        // give the 5000 ms default.
        String value = prefs(context).getString(SettingsKeys.UNDO_TIMEOUT, null);
        try {
            return value == null ? DEFAULT_UNDO_TIMEOUT : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return DEFAULT_UNDO_TIMEOUT;
        }
    }

    /**
     * The signature of mails from any account that has none of its own.
     */
    public static String getDefaultSubscription(Context context) {
        // The default signature is a resource string formatted with the app-name resource as its
        // argument.
        String defaultValue = context.getString(R.string.default_subscript, context.getString(R.string.default_subscript_app_name));
        return prefs(context).getString(SettingsKeys.DEFAULT_SUBSCRIPTION, defaultValue);
    }

    public static String getAccountSubscription(Context context, String account) {
        // Looks up a per-account key. An account with no stored value falls back to the default
        // signature, which in turn falls back to the resource text.
        return prefs(context).getString(SettingsKeys.getAccountKey(account), getDefaultSubscription(context));
    }

    /**
     * How much of an avatar picture the crop frame covers at first.
     */
    public static float getDefaultCropScale(Context context) {
        // With a base of 1 and a parent base of 1, getFraction returns the resource's fraction
        // unscaled.
        return context.getResources().getFraction(R.fraction.default_crop_scale, 1, 1);
    }

    public static int getScreenOrientation(Context context) {
        String value = prefs(context).getString(SettingsKeys.SCREEN_ORIENTATION, null);
        try {
            // The stored string is parsed to an ActivityInfo orientation constant. A missing or
            // unparsable value gives UNSPECIFIED, which leaves the orientation to the system.
            return value == null ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }

    public static boolean isContactsSyncEnabled(Context context) {
        return prefs(context).getBoolean(SettingsKeys.CONTACTS_SYNC, true);
    }

    /**
     * Makes sure both ends of the push quiet hours are set, as times of day.
     */
    public static void updatePushBorder(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Only a missing end gets its default, so a time the user chose is never overwritten. Once
        // both ends exist, repeated calls change nothing.
        if (!prefs.contains(SettingsKeys.PUSH_BORDER_FROM)) {
            editor.putLong(SettingsKeys.PUSH_BORDER_FROM, DEFAULT_PUSH_BORDER_FROM);
        }
        if (!prefs.contains(SettingsKeys.PUSH_BORDER_TO)) {
            editor.putLong(SettingsKeys.PUSH_BORDER_TO, DEFAULT_PUSH_BORDER_TO);
        }
        editor.apply();
    }

    /**
     * Whether the time falls in the push quiet hours, from push_border_from to push_border_to
     * (times of day; the hours may span midnight).
     */
    public static boolean isPushQuietTime(Context context, Calendar time) {
        long from = prefs(context).getLong(SettingsKeys.PUSH_BORDER_FROM, DEFAULT_PUSH_BORDER_FROM);
        long to = prefs(context).getLong(SettingsKeys.PUSH_BORDER_TO, DEFAULT_PUSH_BORDER_TO);
        long now = TimePreference.toTimeMillis(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        // Only hour and minute count. Worked example with the defaults: from 23:00 is greater than
        // to 8:00, so the wrap branch is used. At 23:30 now >= from, so it is quiet; at 7:59 now <
        // to, so it is quiet; at 12:00 neither holds, so it is not quiet. When from <= to, for
        // example 13:00 to 14:00, the range is [from, to), and equal ends give no quiet time at
        // all.
        return from <= to ? now >= from && now < to : now >= from || now < to;
    }

    /**
     * Registers the pushes again, so the server gets the changed push settings.
     */
    public static void sendPushSettings(Context context) {
        // Nothing happens when the locator finds no PushUpdater.
        PushUpdater updater = Locator.from(context.getApplicationContext()).locate(PushUpdater.class);
        if (updater != null) {
            updater.update();
        }
    }

    /**
     * Asks for the account's settings on the server to be synced.
     */
    public static void postSettingsRequest(Context context) {
        CommonDataManager dataManager = CommonDataManager.from(context.getApplicationContext());
        MailboxContext mailboxContext = dataManager.getMailboxContext();
        // A sync is requested only when there is an active mailbox context with a profile;
        // otherwise the call does nothing.
        if (mailboxContext != null && mailboxContext.getProfile() != null) {
            dataManager.requestThreadsSettingSync(mailboxContext);
        }
    }

    // --- plates in the mail list ---

    public static boolean isPlatesEnabled(Context context) {
        return prefs(context).getBoolean(SettingsKeys.PLATES_ENABLED, true);
    }

    public static void setFacebookLiked(Context context, boolean liked) {
        prefs(context).edit().putBoolean(SettingsKeys.FACEBOOK_LIKED, liked).apply();
    }

    /**
     * The Facebook plate goes once the app was liked.
     */
    public static boolean isFacebookPlateDismissed(Context context) {
        // Reads the same flag that setFacebookLiked writes. When the flag is unset, the plate is
        // shown.
        return prefs(context).getBoolean(SettingsKeys.FACEBOOK_LIKED, false);
    }

    public static void setPlusOneClicked(Context context, boolean clicked) {
        prefs(context).edit().putBoolean(SettingsKeys.PLUS_ONE_CLICKED, clicked).apply();
    }

    /**
     * The Google plate goes once +1 was given.
     */
    public static boolean isGooglePlateDismissed(Context context) {
        // Reads the same flag that setPlusOneClicked writes. When the flag is unset, the plate is
        // shown.
        return prefs(context).getBoolean(SettingsKeys.PLUS_ONE_CLICKED, false);
    }

    /**
     * Remembers when the store page of the app was opened from a plate.
     */
    public static void onOpenMarket(Context context) {
        // Stores the wall-clock time of the open, in milliseconds.
        prefs(context).edit().putLong(SettingsKeys.MARKET_OPENED_TIME, System.currentTimeMillis()).apply();
    }

    public static boolean isSettingsPlateDisabled(Context context) {
        return prefs(context).getBoolean(SettingsKeys.SETTINGS_PLATE_DISABLED, false);
    }

    public static boolean isSettingsPlateHidden(Context context) {
        return prefs(context).getBoolean(SettingsKeys.SETTINGS_PLATE_HIDDEN, false);
    }
}
