/*
 * Adds a checkbox for threaded mail view to a preference screen and offers static helpers that
 * read that choice or send it to the server. The key joins a fixed prefix with the profile login,
 * so every account keeps its own value. The checkbox stores the local value itself, while its
 * change listener submits a save command for the current account.
 */
package ru.pelraro.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.my.mail.R;

import ru.pelraro.mailbox.cmd.SaveThreadsSettingsCommand;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Whether the current account's mailbox shows threads; the choice is saved on the server too.
 */
public class ThreadPreferenceActivity extends BaseSettingsActivity {

    @Override
    protected int getPreferencesResId() {
        return R.xml.thread_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().executePendingTransactions();
        PreferenceFragment fragment = (PreferenceFragment) getFragmentManager().findFragmentById(android.R.id.content);
        MailboxProfile profile = getDataManager().getMailboxContext().getProfile();
        // With no screen or no signed-in profile, the activity is left without the threads
        // checkbox.
        if (fragment == null || profile == null) {
            return;
        }
        PreferenceScreen screen = fragment.getPreferenceScreen();
        CheckBoxPreference threads = new CheckBoxPreference(this);
        threads.setKey(getThreadPreferenceKey(profile));
        threads.setTitle(R.string.threads_setting_title);
        threads.setChecked(isThreadsEnabled(this, profile));
        threads.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                saveThreadsEnabled(ThreadPreferenceActivity.this, (Boolean) newValue);
                // Returning true lets the checkbox persist the new value under its key.
                return true;
            }
        });
        screen.addPreference(threads);
    }

    public static String getThreadPreferenceKey(MailboxProfile profile) {
        // A login "x" gives the key "threads_enabled_x".
        return "threads_enabled_" + profile.getLogin();
    }

    public static boolean isThreadsEnabled(Context context, MailboxProfile profile) {
        // Threads count as on until a value has been saved; with no profile the answer is false.
        return profile != null && PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(getThreadPreferenceKey(profile), true);
    }

    /**
     * For the current account.
     */
    public static boolean isThreadsEnabled(Context context) {
        return isThreadsEnabled(context, CommonDataManager.from(context.getApplicationContext()).getMailboxContext().getProfile());
    }

    /**
     * Only submits the save command; nothing here writes the local preference.
     */
    public static void enableThreads(Context context) {
        saveThreadsEnabled(context, true);
    }

    private static void saveThreadsEnabled(Context context, boolean enabled) {
        CommonDataManager dataManager = CommonDataManager.from(context.getApplicationContext());
        MailboxContext mailboxContext = dataManager.getMailboxContext();
        // Without a profile there is no account to save for, so no command is sent.
        if (mailboxContext.getProfile() != null) {
            dataManager.submitRequest(new SaveThreadsSettingsCommand(context.getApplicationContext(),
                    new SaveThreadsSettingsCommand.SaveThreadsSettingsParams(mailboxContext, enabled)), null);
        }
    }
}
