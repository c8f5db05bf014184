/*
 * Synchronises thread settings from the server as a chain that grows at run time. Each step is
 * added from onExecuteCommand after the previous one returns. First the server value is fetched.
 * On an OK status it is saved locally. After the local save the mail-check profile is loaded. On
 * an OK status it is stored for the profile's login. A failed fetch or load adds nothing further.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import ru.pelraro.mailbox.cmd.database.UpdateMailCheckProfileCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.cmd.server.LoadMailCheckProfileCommand;
import ru.pelraro.mailbox.cmd.server.ServerCommandEmailParams;
import ru.pelraro.mailbox.cmd.server.ThreadsSettingsGetServerCommand;
import ru.pelraro.mailbox.content.MailboxContext;

public class ThreadsSettingsSyncCommand extends ServerCommandGroup {
    public ThreadsSettingsSyncCommand(Context context, MailboxContext mailboxContext) {
        super(context, mailboxContext, ThreadsSettingsGetServerCommand.class);
        ServerCommandEmailParams emailParams = new ServerCommandEmailParams(getMailboxContext());
        addCommand(new ThreadsSettingsGetServerCommand(context, emailParams));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext ctx) {
        T result = super.onExecuteCommand(command, ctx);
        if (command instanceof ThreadsSettingsGetServerCommand) {
            if (CommandStatusHelper.statusOK(result)) {
                // Assumes the fetch returns an OK status whose data is the Boolean flag passed to
                // the local save.
                CommandStatus.OK<Boolean> status = (CommandStatus.OK<Boolean>) result;
                ThreadsSettingsSaveLocalCommand.ThreadsSettingsParams threadsSettingsParams =
                        new ThreadsSettingsSaveLocalCommand.ThreadsSettingsParams(getMailboxContext(), status.getData());
                addCommand(new ThreadsSettingsSaveLocalCommand(getContext(), threadsSettingsParams));
            }
        } else if (command instanceof ThreadsSettingsSaveLocalCommand) {
            // Added after the local save no matter what that step returned.
            addCommand(new LoadMailCheckProfileCommand(mContext, new ServerCommandEmailParams(getMailboxContext())));
        } else if (command instanceof LoadMailCheckProfileCommand) {
            if (CommandStatusHelper.statusOK(result)) {
                LoadMailCheckProfileCommand.Result resultData = ((CommandStatus.OK<LoadMailCheckProfileCommand.Result>) result).getData();
                String login = getMailboxContext().getProfile().getLogin();
                // Stores the loaded mail-check profile under the current profile's login.
                addCommand(new UpdateMailCheckProfileCommand(getContext(), login, resultData.getMailCheckProfile()));
            }
        }
        // Each step's result is returned unchanged; only later steps are queued.
        return result;
    }
}
