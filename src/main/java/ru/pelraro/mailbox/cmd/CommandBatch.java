/*
 * Merges each finished subcommand's undo snapshot into one UndoHolder. A failure sets ERROR and
 * cancels the batch, which stops the group loop and skips onExecutionComplete. That ERROR
 * therefore stays as the result.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.database.UndoHolder;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.MailboxCommandGroup;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Runs local database operations of one mailbox as one undoable unit: the result is OK with the
 * undo snapshots of all of them, or the error of the first that failed (the rest do not run).
 */
public class CommandBatch extends MailboxCommandGroup {

    private final UndoHolder mUndoHolder = new UndoHolder();

    public CommandBatch(Context context, MailboxContext mailboxContext) {
        super(context, mailboxContext);
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        // Anything other than a successful CommonResponse counts as a failure, including the null
        // a subcommand gives when it threw or was cancelled.
        if (result instanceof AsyncDbHandler.CommonResponse && !((AsyncDbHandler.CommonResponse<?, ?>) result).isFailed()) {
            UndoHolder holder = ((AsyncDbHandler.CommonResponse<?, ?>) result).getUndoHolder();
            if (holder != null) {
                mUndoHolder.merge(holder);
            }
        } else {
            Throwable error = result instanceof AsyncDbHandler.CommonResponse
                    ? ((AsyncDbHandler.CommonResponse<?, ?>) result).getError() : null;
            setResult(new CommandStatus.ERROR<UndoHolder>(error));
            // The failed subcommand has already finished, so the practical effect is that the
            // remaining queue does not run.
            cancel();
        }
        return result;
    }

    @Override
    protected void onExecutionComplete() {
        // Reached only when no subcommand failed, since a failure cancels the group first.
        setResult(new CommandStatus.OK<>(mUndoHolder));
    }
}
