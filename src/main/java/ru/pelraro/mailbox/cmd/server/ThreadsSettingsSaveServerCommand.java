/*
 * Posts the wanted thread-grouping value and returns the "enabled" value the server answers with,
 * or false when that field is missing. The result is therefore the value the server reports, not
 * the value that was requested.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Stores on the server whether the account shows its mail grouped in threads.
 */
@UrlPath(path = "settings/threads")
public class ThreadsSettingsSaveServerCommand extends BaseServerCommand<ThreadsSettingsSaveServerCommand.Params, Boolean> {

    public ThreadsSettingsSaveServerCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException {
        return parseObject(result).optBoolean("enabled", false);
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "enabled")
        private final boolean mEnabled;

        public Params(MailboxContext mailboxContext, boolean enabled) {
            super(mailboxContext);
            mEnabled = enabled;
        }

        @Override
        public boolean equals(Object o) {
            // Two params are equal only when the inherited comparison holds and the flags match,
            // so save requests for true and false differ.
            return super.equals(o) && mEnabled == ((Params) o).mEnabled;
        }

        @Override
        public int hashCode() {
            // Mixes the flag into the inherited hash, so params that are equal also hash alike.
            return 31 * super.hashCode() + (mEnabled ? 1 : 0);
        }
    }
}
