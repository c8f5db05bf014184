package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.MailboxCommandGroup;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AsyncDbHandler;

/**
 * Asks the server for one page of a container, then merges what it answered into the database.
 * The result is the server's failure status, or OK with a {@link LoadItemsCommand.CommandResultData}
 * once the merge succeeded (a NOT_MODIFIED answer without data is passed on as it is).
 */
public abstract class BaseSyncCommand<ID> extends MailboxCommandGroup {

    private final LoadMailsParams<ID> mLoadParams;
    private final RequestInitiator mRequestInitiator;
    private Command<?, ?> mRequest;
    private Command<?, ?> mMerge;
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
        mRequest = createRequestCommand();
        addCommand(mRequest);
        return super.onExecute(context);
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        R result = super.onExecuteCommand(command, context);
        if (command == mRequest) {
            onRequestDone(result);
        } else if (command == mMerge) {
            onMergeDone(result);
        }
        return result;
    }

    private void onRequestDone(Object result) {
        if (result instanceof CommandStatus.OK && ((CommandStatus.OK<?>) result).getData() != null) {
            mData = ((CommandStatus.OK<?>) result).getData();
            mMerge = createMergeCommand(mData);
            addCommand(mMerge);
        } else if (result instanceof CommandStatus) {
            setResult(result);
        } else {
            setResult(isCancelled() ? new CommandStatus.CANCELLED<>() : new CommandStatus.ERROR<>());
        }
    }

    private void onMergeDone(Object result) {
        if (DatabaseCommand2.statusOK(result)) {
            setResult(new CommandStatus.OK<>(new LoadItemsCommand.CommandResultData(getResultItems(mData))));
        } else {
            Exception error = result instanceof AsyncDbHandler.CommonResponse
                    ? ((AsyncDbHandler.CommonResponse<?, ?>) result).getError() : null;
            setResult(new CommandStatus.ERROR<>(error));
        }
    }
}
