/*
 * Builds a server command group that saves the threads on/off flag in two steps. The first step is
 * a server-side save and the second is a local preference save. Both steps get the same mailbox
 * context and enabled value from SaveThreadsSettingsParams.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import ru.pelraro.mailbox.cmd.server.ThreadsSettingsSaveServerCommand;
import ru.pelraro.mailbox.content.MailboxContext;

public class SaveThreadsSettingsCommand extends ServerCommandGroup {
    public SaveThreadsSettingsCommand(Context context, SaveThreadsSettingsParams params) {
        super(context, params.mailboxContext, ThreadsSettingsSaveServerCommand.class);
        ThreadsSettingsSaveServerCommand.Params serverParams = new ThreadsSettingsSaveServerCommand.Params(params.mailboxContext, params.enabled);
        // The server save is queued before the local save.
        addCommand(new ThreadsSettingsSaveServerCommand(context, serverParams));
        ThreadsSettingsSaveLocalCommand.ThreadsSettingsParams localParams =
                new ThreadsSettingsSaveLocalCommand.ThreadsSettingsParams(params.mailboxContext, params.enabled);
        addCommand(new ThreadsSettingsSaveLocalCommand(context, localParams));
    }

    /**
     * Immutable holder whose private fields are read directly by the enclosing constructor.
     */
    public static class SaveThreadsSettingsParams {
        public SaveThreadsSettingsParams(MailboxContext mailboxContext, boolean enabled) {
            this.mailboxContext = mailboxContext;
            this.enabled = enabled;
        }

        private final MailboxContext mailboxContext;
        private final boolean enabled;
    }
}
