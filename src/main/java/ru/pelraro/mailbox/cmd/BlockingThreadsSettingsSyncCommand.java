/*
 * Runs a ThreadsSettingsSyncCommand for one mailbox and blocks on the single "SYNC" executor until
 * it ends, returning its CommandStatus. Wait failures are not thrown: they become a CANCELLED
 * status or an ERROR status wrapping the exception, and are set on this command.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.MailboxContext;

public class BlockingThreadsSettingsSyncCommand extends Command<Void, CommandStatus<?>> {
    private final ThreadsSettingsSyncCommand syncCommand;

    public BlockingThreadsSettingsSyncCommand(Context context, MailboxContext mailboxContext) {
        // Has no params of its own; the inner sync command holds the mailbox context.
        super(null);
        syncCommand = new ThreadsSettingsSyncCommand(context, mailboxContext);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext ctx) {
        return ctx.getSingleCommandExecutor("SYNC");
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext ctx) {
        return executeSync(ctx);
    }

    protected CommandStatus<?> executeSync(CommandContext context) {
        return (CommandStatus<?>) awaitResult(syncCommand.execute(context));
    }

    /**
     * Returns null after recording a failure status, so callers should check this command's result
     * as well as the returned value.
     */
    private <R> R awaitResult(Future<R> future) {
        R result = null;
        try {
            result = future.get();
        } catch (CancelledException e) {
            setResult(new CommandStatus.CANCELLED<Void>());
        } catch (InterruptedException | ExecutionException e) {
            setResult(new CommandStatus.ERROR<Void>(e));
        }
        return result;
    }
}
