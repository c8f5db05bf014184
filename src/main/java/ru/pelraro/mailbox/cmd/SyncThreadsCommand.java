/*
 * Runs a thread-list sync on the single "SYNC" executor. The sync step comes from
 * createSyncCommand, which here is a SyncFolderThreadsCommand. copy and newInstance both rebuild
 * the command from the same context, params and request initiator. Overrides of onExecute,
 * setResult and onCancelled only add logging around the parent's behaviour.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logCategory = "SYNC", logTag = "SyncThreadsCommand")
public class SyncThreadsCommand extends ResultCommand {

    private static final Log LOG = Log.getLog(SyncThreadsCommand.class);

    public SyncThreadsCommand(Context context, LoadMailsParams mailsParams, RequestInitiator requestInitiator) {
        super(context, mailsParams, requestInitiator);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext ctx) {
        return ctx.getSingleCommandExecutor("SYNC");
    }

    @Override
    public Object copy() {
        return newInstance();
    }

    /**
     * Builds a new, unexecuted command from the params object returned by getParams, so the copy
     * can be run again separately.
     */
    public ResultCommand newInstance() {
        return new SyncThreadsCommand(getContext(), (LoadMailsParams) getParams(), getRequestInitiator());
    }

    @Override
    protected BaseSyncCommand createSyncCommand(Context context, LoadMailsParams params, RequestInitiator requestInitiator) {
        return createSyncThreadsCommand(context, params, requestInitiator);
    }

    /**
     * Subclasses can override this to supply a different SyncMailItemsCommand for threads without
     * changing createSyncCommand.
     */
    protected SyncMailItemsCommand<MailThread, Long, MailBoxFolder> createSyncThreadsCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        return new SyncFolderThreadsCommand(context, params, requestInitiator);
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext ctx) {
        CommandStatus<?> status = super.onExecute(ctx);
        // A null status is only logged as a warning and is still returned to the caller.
        if (status == null) {
            LOG.w("Status is null");
        }
        return status;
    }

    @Override
    protected synchronized void setResult(CommandStatus commandStatus) {
        super.setResult(commandStatus);
        LOG.d("Setting result " + commandStatus);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        LOG.w("Canceled");
    }

}
