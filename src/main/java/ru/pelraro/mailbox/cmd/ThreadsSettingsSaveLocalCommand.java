/*
 * Stores the threads enabled flag for one profile in the app's default SharedPreferences. The work
 * runs on the single "FILE_IO" executor and returns an empty result. The key comes from
 * ThreadPreferenceActivity.getThreadPreferenceKey applied to the profile in the params.
 * ThreadsSettingsParams compares by profile and flag, so two commands with the same values have
 * equal params.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import ru.pelraro.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ThreadsSettingsSaveLocalCommand")
public class ThreadsSettingsSaveLocalCommand extends Command<ThreadsSettingsSaveLocalCommand.ThreadsSettingsParams, EmptyResult> {
    private final static transient Log log = Log.getLog(ThreadsSettingsSaveLocalCommand.class);
    private final Context context;

    public ThreadsSettingsSaveLocalCommand(Context context, ThreadsSettingsParams params) {
        super(params);
        log.d("init");
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext ctx) {
        return ctx.getSingleCommandExecutor("FILE_IO");
    }

    @Override
    protected EmptyResult onExecute(CommandContext ctx) {
        return saveThreadSetting(ctx);
    }

    protected EmptyResult saveThreadSetting(CommandContext ctx) {
        // Requires a non-null profile here, even though equals and hashCode accept a null one.
        String threadPreferenceValueKey = ThreadPreferenceActivity.getThreadPreferenceKey(getParams().profile.getProfile());
        log.d("threadPreferenceValueKey, =" + threadPreferenceValueKey);
        log.d("set thread enabled to , =" + getParams().enabled);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the returned EmptyResult does not mean the value is already on disk.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(threadPreferenceValueKey, getParams().enabled).apply();
        return new EmptyResult();
    }

    public static class ThreadsSettingsParams {
        private final MailboxContext profile;
        private final boolean enabled;

        public ThreadsSettingsParams(MailboxContext profile, boolean enabled) {
            this.profile = profile;
            this.enabled = enabled;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            ThreadsSettingsParams that = (ThreadsSettingsParams) obj;

            // Equal when the flags match and the profiles are either both null or equal by equals.
            return enabled == that.enabled && !(profile != null ? !profile.equals(that.profile) : that.profile != null);

        }

        @Override
        public int hashCode() {
            // Matches equals. For example, a null profile with enabled true gives 31 * 0 + 1 = 1.
            int result = profile != null ? profile.hashCode() : 0;
            result = 31 * result + (enabled ? 1 : 0);
            return result;
        }
    }
}
