/*
 * Loads a page of items by first syncing it with the server and then reading it from the local
 * database, with both submitted as one composite command. Subclasses supply the two commands and a
 * hook for the end of the sync, and submit wires them to two callbacks. The single-command
 * callback moves the local result into the manager's caches. The auth-aware listener calls
 * onSyncCompleted, then lets its base class handle authorization and notify the caller's complete
 * listener.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCompleteCallback;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.ResultCommand;
import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.cmd.server.CompositeCommand;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.server.ServerRequestCommand;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailboxProfile;

/**
 * A loader that runs a server request and a local database command for its items as one composite
 * command; the caller hears of the end through its complete listener, the items come to the
 * caches.
 */
abstract class AsyncLoader<P, T, L extends AsyncLoader<P, T, L>> extends BaseEntityLoader<P, Void, L> {

    AsyncLoader(Context context, CommonDataManager dataManager, P queryParam) {
        super(context, dataManager, queryParam);
    }

    /**
     * Receives the loader's current request initiator, which is STANDARD unless it was set.
     */
    abstract ResultCommand<?, ?, ?> createSyncCmd(LoadMailsParams<P> params, RequestInitiator requestInitiator);

    abstract DatabaseCommand2<LoadMailsParams<P>, T, Integer> createLocalCmd(LoadMailsParams<P> params);

    /**
     * Called on every end of the composite command, before the caller's listener, with the sync
     * command whatever its outcome.
     */
    abstract void onSyncCompleted(LoadMailsParams<P> params, Command<?, ?> command);

    /**
     * Puts the items the local command read into the caches; the first page of a folder replaces
     * the folder's cached messages.
     */
    <V> void onLocalCmdCompleted(LoadMailsParams<P> params, V result) {
        if (result instanceof AsyncDbHandler.CommonResponse && !((AsyncDbHandler.CommonResponse<?, ?>) result).isFailed()) {
            List<?> items = ((AsyncDbHandler.CommonResponse<?, ?>) result).getList();
            // No list means nothing to cache; a failed response is ignored in the same way.
            if (items == null) {
                return;
            }
            // Only a Long container id at offset 0 replaces. Offset 0 of folder 5 swaps folder 5's
            // cached messages for these items; offset 20 merges them with putAll, and so does any
            // other type of container id.
            if (params.getOffset() == 0 && params.getContainerId() instanceof Long) {
                mManager.getCache().replaceFolderMessages((Long) params.getContainerId(), items);
            } else {
                mManager.getCache().putAll(items);
            }
        }
    }

    /**
     * Syncs the items of the params with the server, then reads them from the database.
     */
    protected void submit(final LoadMailsParams<P> params) {
        // The profile is read once here, and its login and this object serve both callbacks for
        // the whole request.
        MailboxProfile profile = getMailboxContext().getProfile();
        ServerRequestCommand<?> syncCmd = new ServerRequestCommand<>(getContext(), getMailboxContext(),
                createSyncCmd(params, mRequestInitiator));
        final DatabaseCommand2<LoadMailsParams<P>, T, Integer> localCmd = createLocalCmd(params);
        mManager.submitRequest(new CompositeCommand(syncCmd, localCmd), createAuthCompletedListener(profile, syncCmd, params),
                new DefaultDataManagerImpl.OnSingleCommandCompleted(profile.getLogin(), getSingleCommandCallback()) {
                    @Override
                    public <V> void onSingleComplete(Command<?, V> command, V result) {
                        super.onSingleComplete(command, result);
                        // Only the local command's own result is cached; the sync result and a
                        // cancelled read reach just the base callback.
                        if (command == localCmd && !command.isCancelled()) {
                            onLocalCmdCompleted(params, result);
                        }
                    }
                });
    }

    /**
     * Tells onSyncCompleted of every end of the request, then handles authorization failures of the
     * server request before the complete listener hears of it.
     */
    protected CommandCompleteCallback createAuthCompletedListener(MailboxProfile profile, final Command<?, ?> syncCmd,
                                                                  final LoadMailsParams<P> params) {
        return new DefaultDataManagerImpl.OnAuthCommandCompletedWithListener(getAccessCallBackHolder(), profile, mManager,
                getCmdCompleteListener()) {
            @Override
            public void onCommandComplete(Command command) {
                // Runs before super, so the subclass finishes its sync handling before the
                // caller's listener hears of the end.
                onSyncCompleted(params, syncCmd);
                super.onCommandComplete(command);
            }
        };
    }
}
