/*
 * Builds its own queue while running. onExecute queues the transport's change-sync commands, then
 * either a folder load or the page request. onExecuteCommand looks at each finished command and
 * queues the next step: folder merge, then request, then item merge. The four command fields
 * remember which queued command is which, so results are routed by reference.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.List;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.cmd.database.MergeChunkToDb;
import ru.pelraro.mailbox.cmd.database.MergeFolders;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.MailboxCommandGroup;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.Transport;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Sends the mailbox's local changes to the server and, when the data manager asks for it, loads
 * its folders again; then asks the server for one page of a container and merges what it
 * answered into the database. A page of no items (limit 0) asks for none, so it only does the
 * former and leaves the stored items alone. The result is the server's failure status, or OK with
 * a {@link LoadItemsCommand.CommandResultData} once the merge succeeded (a NOT_MODIFIED answer
 * without data is passed on as it is).
 */
public abstract class BaseSyncCommand<ID> extends MailboxCommandGroup {

    private final LoadMailsParams<ID> mLoadParams;
    private final RequestInitiator mRequestInitiator;
    /**
     * Each stays null until its step is queued and is compared by reference in onExecuteCommand.
     */
    private Command<?, ?> mLoadFolders;
    private Command<?, ?> mMergeFolders;
    private Command<?, ?> mRequest;
    private Command<?, ?> mMerge;
    /**
     * The request's OK payload, kept so getResultItems can build the final list from the same
     * object the merge stored.
     */
    private Object mData;

    public BaseSyncCommand(Context context, LoadMailsParams<ID> loadParams, RequestInitiator requestInitiator) {
        super(context, loadParams.getMailboxContext());
        mLoadParams = loadParams;
        mRequestInitiator = requestInitiator;
    }

    public LoadMailsParams<ID> getLoadParams() {
        return mLoadParams;
    }

    public RequestInitiator getRequestInitiator() {
        return mRequestInitiator;
    }

    /**
     * The server request; its OK status carries the page.
     */
    protected abstract Command<?, ?> createRequestCommand();

    /**
     * The database command that stores the page the server answered.
     */
    protected abstract Command<?, ?> createMergeCommand(Object data);

    /**
     * What the OK result lists once the page is stored.
     */
    protected abstract List<?> getResultItems(Object data);

    @Override
    protected Object onExecute(CommandContext context) {
        Transport transport = getMailboxContext().getTransport();
        // These are queued first and the group runs its queue in order, so local changes reach the
        // server before any load.
        for (Command<?, ?> changes : transport.createSyncChangesCommands(getContext(), getMailboxContext(), false)) {
            addCommand(changes);
        }
        // When folders need reloading, the request waits until the folder load (and its merge, if
        // the load was OK) has finished; otherwise it is queued at once.
        if (CommonDataManager.from(getContext()).needReloadFolders(mLoadParams.getAccount())) {
            mLoadFolders = transport.createLoadFoldersCommand(getContext(), getMailboxContext());
            addCommand(mLoadFolders);
        } else {
            addRequest();
        }
        // super.onExecute drains the queue, including commands added by onExecuteCommand while it
        // runs, and returns whatever setResult left.
        return super.onExecute(context);
    }

    private void addRequest() {
        if (mLoadParams.getLimit() == 0) {
            // No request is created, so mRequest stays null, onRequestDone never runs, and this
            // empty OK stays the result.
            setResult(new CommandStatus.OK<>(new LoadItemsCommand.CommandResultData(Collections.emptyList())));
            return;
        }
        mRequest = createRequestCommand();
        addCommand(mRequest);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        R result = super.onExecuteCommand(command, context);
        // A successful load merges every loaded folder as one chunk; the folder count is passed
        // both to the params and as the chunk size.
        if (command == mLoadFolders && result instanceof CommandStatus.OK) {
            List<MailBoxFolder> folders = ((CommandStatus.OK<List<MailBoxFolder>>) result).getData();
            mMergeFolders = new MergeFolders(getContext(), new MergeChunkToDb.ChunkParams<>(folders,
                    new LoadMailsParams<Void>(getMailboxContext(), null, 0, folders.size()), folders.size()));
            addCommand(mMergeFolders);
        } else if (command == mLoadFolders || command == mMergeFolders) {
            addRequest();
        } else if (command == mRequest) {
            onRequestDone(result);
        } else if (command == mMerge) {
            onMergeDone(result);
        }
        return result;
    }

    private void onRequestDone(Object result) {
        // OK without data falls to the next branch and is passed on unchanged, like any other
        // status.
        if (result instanceof CommandStatus.OK && ((CommandStatus.OK<?>) result).getData() != null) {
            mData = ((CommandStatus.OK<?>) result).getData();
            mMerge = createMergeCommand(mData);
            addCommand(mMerge);
        } else if (result instanceof CommandStatus) {
            setResult(result);
        } else {
            // A non-status result is the null CommandGroup gives for a failed or cancelled run;
            // the group's own flag tells the two apart.
            setResult(isCancelled() ? new CommandStatus.CANCELLED<>() : new CommandStatus.ERROR<>());
        }
    }

    private void onMergeDone(Object result) {
        if (DatabaseCommand2.statusOK(result)) {
            setResult(new CommandStatus.OK<>(new LoadItemsCommand.CommandResultData(getResultItems(mData))));
        } else {
            // The database error is carried when the result is a CommonResponse; otherwise, for
            // example null from a failed run, the ERROR holds null.
            Exception error = result instanceof AsyncDbHandler.CommonResponse
                    ? ((AsyncDbHandler.CommonResponse<?, ?>) result).getError() : null;
            setResult(new CommandStatus.ERROR<>(error));
        }
    }
}
