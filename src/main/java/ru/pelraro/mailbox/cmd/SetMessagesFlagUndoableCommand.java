/*
 * Wraps a message-flag database command in a mailbox command group and turns its raw database
 * response into a CommandStatus for undo support. A successful AsyncDbHandler.CommonResponse
 * becomes OK carrying an UndoHolder. A failed one becomes ERROR carrying the response's error.
 * Either status is also set as the group's result. Results of any other type pass through
 * unchanged.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import ru.pelraro.mailbox.cmd.database.SetMessagesFlagCommand;
import ru.pelraro.mailbox.cmd.database.UndoHolder;
import ru.pelraro.mailbox.cmd.database.UpdateMailMessageFlag;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.MailboxCommandGroup;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailboxContext;

public class SetMessagesFlagUndoableCommand extends MailboxCommandGroup {

    public SetMessagesFlagUndoableCommand(Context context, MailboxContext mailboxContext, MarkOperation markOperation, String[] uris) {
        super(context, mailboxContext);
        // Builds the flag update from the mark operation and message URIs.
        addCommand(new UpdateMailMessageFlag(context, new UpdateMailMessageFlag.Params(getMailboxContext(), markOperation, uris)));
    }

    public SetMessagesFlagUndoableCommand(Context context, MailboxContext mailboxContext, SetMessagesFlagCommand command) {
        super(context, mailboxContext);
        addCommand(command);
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext ctx) {
        T result = super.onExecuteCommand(command, ctx);
        if (result instanceof AsyncDbHandler.CommonResponse) {
            AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
            if (!response.isFailed()) {
                UndoHolder undoHolder = response.getUndoHolder();
                // Substitutes an empty holder so an OK status never carries null data.
                if (undoHolder == null) {
                    undoHolder = new UndoHolder();
                }
                CommandStatus.OK<UndoHolder> okStatus = new CommandStatus.OK<>(undoHolder);
                setResult(okStatus);
                // Callers receive the status object in place of the raw response. The cast is
                // unchecked, so T is effectively the status type here.
                result = (T) okStatus;
            } else {
                CommandStatus.ERROR<UndoHolder> errorStatus = new CommandStatus.ERROR<>(response.getError());
                setResult(errorStatus);
                result = (T) errorStatus;
            }
        }
        return result;
    }
}
