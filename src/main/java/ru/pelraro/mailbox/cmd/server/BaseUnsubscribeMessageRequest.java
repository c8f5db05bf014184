/*
 * Runs a local query for messages with pending unsubscriptions, sends their ids to the server in
 * one command, and on success lets the subclass record the change locally. Everything goes through
 * onExecuteCommand: the first list result creates and adds the server command, and that command's
 * result decides what follows. The group's result stays OK unless the server command fails and
 * catchErrors is off.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Sends the unsubscriptions the user made offline. The subclass adds the command that selects the
 * changed messages; their ids go to the server command of {@link #createUnsubscribeCommand}, and
 * once the server took them, {@link #addUnsubscribeCommands} records that locally. With
 * catchErrors a server failure does not fail the group.
 */
public abstract class BaseUnsubscribeMessageRequest<C extends Command<?, ?>> extends MailboxCommandGroup {

    private final boolean mCatchErrors;
    private C mUnsubscribeCommand;
    private String[] mIds;

    public BaseUnsubscribeMessageRequest(Context context, MailboxContext mailboxContext, boolean catchErrors) {
        super(context, mailboxContext);
        mCatchErrors = catchErrors;
    }

    protected abstract void addUnsubscribeCommands(String[] fromArray);

    protected abstract C createUnsubscribeCommand(String... uriArray);

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        // Only the first list response counts. Once the server command exists, later list results,
        // such as those from commands added by addUnsubscribeCommands, pass through untouched.
        if (mUnsubscribeCommand == null && result instanceof AsyncDbHandler.CommonResponse) {
            AsyncDbHandler.CommonResponse<?, ?> response = (AsyncDbHandler.CommonResponse<?, ?>) result;
            List<?> messages = response.isFailed() ? null : response.getList();
            // A failed or empty list adds no server command, and the group ends OK.
            if (messages != null && !messages.isEmpty()) {
                mIds = new String[messages.size()];
                for (int i = 0; i < mIds.length; i++) {
                    // Each item is cast to MailMessage, so the subclass's query must return those.
                    mIds[i] = ((MailMessage) messages.get(i)).getId();
                }
                mUnsubscribeCommand = createUnsubscribeCommand(mIds);
                addCommand(mUnsubscribeCommand);
            }
        } else if (command == mUnsubscribeCommand) {
            if (result instanceof CommandStatus.OK) {
                addUnsubscribeCommands(mIds);
            } else if (!mCatchErrors) {
                // A null result is replaced with a plain ERROR, so the group still fails.
                setResult(result != null ? result : new CommandStatus.ERROR<>());
            }
        }
        return result;
    }

    @Override
    protected void onExecutionComplete() {
        // Fills in OK when nothing else set a result.
        if (getResult() == null) {
            setResult(new CommandStatus.OK<>());
        }
    }
}
