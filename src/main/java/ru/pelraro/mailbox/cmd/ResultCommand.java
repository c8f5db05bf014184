/*
 * Brings one page of a container in step with the server by running the sync command its subclass
 * creates and waiting for it. The subclass chooses the sync command and copy makes a fresh command
 * for the same page. onExecute runs on the group executor, turns every outcome of the sync into a
 * CommandStatus, sets it as the result and returns it.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Brings one page of a container (folder, search ...) in step with the server by running the sync
 * command its subclass makes; the result is that command's status, OK with a
 * {@link LoadItemsCommand.CommandResultData}. ID is the container's id type, T the item type and C
 * the container type.
 */
@LogConfig(logLevel = Level.D, logTag = "ResultCommand")
public abstract class ResultCommand<ID, T, C> extends Command<LoadMailsParams<ID>, CommandStatus<?>> {

    private static final Log LOG = Log.getLog(ResultCommand.class);

    private final Context mContext;
    private final RequestInitiator mRequestInitiator;

    public ResultCommand(Context context, LoadMailsParams<ID> params, RequestInitiator requestInitiator) {
        super(params);
        mContext = context;
        mRequestInitiator = requestInitiator;
    }

    public Context getContext() {
        return mContext;
    }

    public RequestInitiator getRequestInitiator() {
        return mRequestInitiator;
    }

    protected abstract BaseSyncCommand createSyncCommand(Context context, LoadMailsParams<ID> params, RequestInitiator requestInitiator);

    /**
     * A fresh command of the same kind for the same page, without execution state.
     */
    public abstract Object copy();

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        // Runs on the command group executor, and blocks that thread while the sync command runs.
        return context.getCommandGroupExecutor();
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        BaseSyncCommand syncCommand = createSyncCommand(mContext, getParams(), mRequestInitiator);
        // The sync command runs in the same command context and this thread waits for it.
        CommandCallbacks<?> running = syncCommand.execute(context);
        CommandStatus<?> status;
        try {
            Object result = running.get();
            // A result that is not a CommandStatus becomes an ERROR without a cause.
            status = result instanceof CommandStatus ? (CommandStatus<?>) result : new CommandStatus.ERROR<>();
        } catch (InterruptedException e) {
            // Cancels the sync and restores the interrupt flag before reporting CANCELLED, so code
            // further up the thread still sees the interrupt.
            running.cancel();
            Thread.currentThread().interrupt();
            status = new CommandStatus.CANCELLED<>();
        } catch (CancellationException e) {
            status = new CommandStatus.CANCELLED<>();
        } catch (ExecutionException e) {
            LOG.e("Sync failed", e.getCause());
            // The failure's cause travels in the ERROR status as well as into the log.
            status = new CommandStatus.ERROR<>(e.getCause());
        }
        // Stored as the command's result as well as returned.
        setResult(status);
        return status;
    }

    @Override
    protected void setResult(CommandStatus commandStatus) {
        super.setResult(commandStatus);
    }
}
