/*
 * Runs a SaveThreadsSettingsCommand and blocks until it finishes, so its status becomes this
 * command's result. The inner command is built once in the constructor. onExecute starts it with
 * the same CommandContext and waits on its Future. If the wait fails, a CANCELLED or ERROR status
 * is set on this command instead.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import ru.pelraro.mailbox.cmd.server.CommandStatus;

public class BlockingSaveThreadsSettingsCommand extends Command<Void, CommandStatus<?>> {
    private final SaveThreadsSettingsCommand saveCommand;

    public BlockingSaveThreadsSettingsCommand(Context context, SaveThreadsSettingsCommand.SaveThreadsSettingsParams params) {
        // Passes no params of its own, because the wrapped command carries them.
        super(null);
        saveCommand = new SaveThreadsSettingsCommand(context, params);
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
        return (CommandStatus<?>) awaitResult(saveCommand.execute(context));
    }

    /**
     * Returns null when the wait fails, after setResult has already recorded a CANCELLED or ERROR
     * status.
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

    /**
     * Lets callers reach the wrapped command, for example to read its own state.
     */
    public SaveThreadsSettingsCommand getSaveCommand() {
        return saveCommand;
    }
}
