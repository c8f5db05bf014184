/*
 * Serves the meta threads of the active account through the data manager. Reads run as database
 * commands through the request arbiter, and the finished list replaces the meta threads cache on
 * the main thread. An editor wraps a list of meta threads and supports only two actions, marking
 * read and moving to the trash. Both turn the threads into a snapshot of parallel folder-id,
 * last-message-id and date lists, put one database command into a batch and submit it through
 * BaseEditor with an undo listener attached. Every other editor action throws
 * UnsupportedOperationException.
 */
package ru.pelraro.mailbox.content.impl;

import android.support.annotation.NonNull;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandBatch;
import ru.pelraro.mailbox.cmd.CommandCallbacks;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandObserverImpl;
import ru.pelraro.mailbox.cmd.JustUndoPreparedListener;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.cmd.Undoable;
import ru.pelraro.mailbox.cmd.database.metathreads.ClearMetaThreadsDbCmd;
import ru.pelraro.mailbox.cmd.database.metathreads.LoadMetaThreadFolders;
import ru.pelraro.mailbox.cmd.database.metathreads.LoadMetaThreadsDbCmd;
import ru.pelraro.mailbox.cmd.database.metathreads.MarkAsReadMetaThreadDbCmd;
import ru.pelraro.mailbox.cmd.database.metathreads.ThreadSnapshot;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.mailbox.content.MetaThreadManager;

/**
 * The meta threads of the active account: they are read into the meta threads cache, and an
 * editor marks all mail of their folders read or moves it to the trash.
 */
class MetaThreadManagerImpl implements MetaThreadManager {

    /**
     * Shared with the inner editor, which takes its context, its data manager and its undo
     * listener's target from it.
     */
    private final DefaultDataManagerImpl mDataManager;

    MetaThreadManagerImpl(DefaultDataManagerImpl dataManager) {
        mDataManager = dataManager;
    }

    @NonNull
    @Override
    public Editor<? extends Editor<?>> edit(@NonNull List<MetaThread> list) {
        return new MetaThreadsEditor(list);
    }

    @NonNull
    @Override
    public Editor<? extends Editor<?>> edit(@NonNull MetaThread metaThread) {
        // The list is an immutable one-element list; the editor only reads it when it builds its
        // snapshot.
        return edit(Collections.singletonList(metaThread));
    }

    /**
     * Finds which folders of the items are meta-thread folders; the result is the database
     * response with those folders.
     */
    @NonNull
    @Override
    public CommandCallbacks<Object> locateMetaThreads(@NonNull List<MailItem<?>> items) {
        // The set keeps each folder once, in first-seen order, so items in folders 5, 5 and 7 ask
        // about folders 5 and 7 only.
        Set<Long> folderIds = new LinkedHashSet<>();
        for (MailItem<?> item : items) {
            folderIds.add(item.getFolderId());
        }
        Command command = new LoadMetaThreadFolders(mDataManager.getApplicationContext(), folderIds, mDataManager.getActiveLogin());
        // The command's result type is not declared here, so the callbacks are cast unchecked to
        // Object and callers cast the response themselves.
        @SuppressWarnings("unchecked")
        CommandCallbacks<Object> callbacks = command.execute(RequestArbiter.fromContext(mDataManager.getApplicationContext()));
        return callbacks;
    }

    /**
     * Reads the meta threads of the active account; on the main thread they then replace those of
     * the cache.
     */
    @NonNull
    @Override
    public CommandCallbacks<List<MetaThread>> getMetaThreads() {
        CommandCallbacks<List<MetaThread>> callbacks = new LoadMetaThreads(new LoadMetaThreadsDbCmd(mDataManager.getApplicationContext(),
                new LoadMetaThreadsDbCmd.LoadMetaThreadsParams(mDataManager.getActiveLogin())))
                .execute(RequestArbiter.fromContext(mDataManager.getApplicationContext()));
        // The cache update runs on the main thread once the read ends; the same callbacks are
        // returned so the caller can observe the result too.
        callbacks.observe(CommandExecutors.mainThread(), new CommandObserverImpl<List<MetaThread>>() {
            @Override
            public void onDone(List<MetaThread> metaThreads) {
                // A failed read arrives here as an empty list, because LoadMetaThreads never gives
                // null, and it goes to the cache like any other result.
                mDataManager.getCache().replaceMetaThreads(metaThreads);
            }
        });
        return callbacks;
    }

    @NonNull
    @Override
    public List<MetaThread> getMetaThreadsFromCache() {
        // With no active login the cache is not consulted and a fresh empty list comes back.
        if (mDataManager.getActiveLogin() == null) {
            return new ArrayList<>();
        }
        // The copy lets callers change the returned list without changing the cache's collection.
        return new ArrayList<>(mDataManager.getCache().getMetaThreadsCache().getAll());
    }

    /**
     * Gives the list of meta threads a database read found (empty when it failed).
     */
    private static class LoadMetaThreads extends Command<LoadMetaThreadsDbCmd, List<MetaThread>> {

        LoadMetaThreads(LoadMetaThreadsDbCmd command) {
            super(command);
        }

        @Override
        protected List<MetaThread> onExecute(CommandContext context) {
            try {
                AsyncDbHandler.CommonResponse<MetaThread, Integer> response =
                        getParams().request(getParams().<MetaThread, Integer>getDao(MetaThread.class));
                // A null list in the response becomes an empty one, so the result is never null.
                return response.getList() == null ? new ArrayList<MetaThread>() : response.getList();
            } catch (SQLException e) {
                return new ArrayList<>();
            }
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext context) {
            // onExecute runs on the context's executor registered under the name "DATABASE".
            return context.getSingleCommandExecutor("DATABASE");
        }
    }

    private class MetaThreadsEditor extends BaseEditor<MetaThreadsEditor> {

        /**
         * Kept as passed to edit and not copied, so the snapshot reflects the list's content at
         * the time mark or move is called.
         */
        private final List<MetaThread> mMetaThreads;

        MetaThreadsEditor(List<MetaThread> metaThreads) {
            super(mDataManager.getApplicationContext(), mDataManager);
            mMetaThreads = metaThreads;
        }

        /**
         * Only marking read is a meta-thread operation.
         */
        @Override
        public Undoable mark(MarkOperation operation) throws AccessibilityException {
            // Any other operation fails before a command or batch is built, so nothing is
            // submitted.
            if (operation != MarkOperation.UNREAD_UNSET) {
                throw new UnsupportedOperationException("meta threads can only be marked read");
            }
            // false is the addToUndo flag handed to JustUndoPreparedListener; the trash move
            // passes true.
            return submitBatch(new MarkAsReadMetaThreadDbCmd(getContext(), createSnapshot()), false);
        }

        /**
         * Only the trash takes the mail of meta threads.
         */
        @Override
        public Undoable move(long destinationFolderId) throws AccessibilityException {
            // Any destination other than MailBoxFolder.FOLDER_ID_TRASH throws before anything is
            // submitted.
            if (destinationFolderId != MailBoxFolder.FOLDER_ID_TRASH) {
                throw new UnsupportedOperationException("meta threads can only be moved to the trash");
            }
            return submitBatch(new ClearMetaThreadsDbCmd(getContext(), createSnapshot()), true);
        }

        @Override
        public Undoable remove() throws AccessibilityException {
            throw new UnsupportedOperationException("meta thread remove is unavailable");
        }

        @Override
        public Undoable spam() throws AccessibilityException {
            throw new UnsupportedOperationException("meta thread spam is unavailable");
        }

        @Override
        public Undoable unspam() throws AccessibilityException {
            throw new UnsupportedOperationException("meta thread unspam is unavailable");
        }

        @Override
        public MetaThreadsEditor unsubscribe() throws AccessibilityException {
            throw new UnsupportedOperationException("meta thread unsubscribe is unavailable");
        }

        private ThreadSnapshot createSnapshot() {
            // Three parallel lists: index i of each holds the folder id, last message id and date
            // of meta thread i, so all three always have the same length.
            List<Long> folderIds = new ArrayList<>();
            List<String> lastMessageIds = new ArrayList<>();
            List<Long> dates = new ArrayList<>();
            for (MetaThread metaThread : mMetaThreads) {
                folderIds.add(metaThread.getFolderId());
                lastMessageIds.add(metaThread.getLastMessageId());
                dates.add(metaThread.getDate());
            }
            // The login comes from the mailbox context's profile at the moment the snapshot is
            // made.
            return new ThreadSnapshot(getMailboxContext().getProfile().getLogin(), folderIds, lastMessageIds, dates);
        }

        private Undoable submitBatch(Command<?, ?> command, boolean addToUndo) throws AccessibilityException {
            // Each call builds its own batch holding just this one command.
            CommandBatch batch = new CommandBatch(getContext(), getMailboxContext());
            batch.addCommand(command);
            Undoable undoable = submit(batch, MetaThread.class);
            // The listener is attached after submission, with the mailbox context's login and the
            // caller's addToUndo flag.
            undoable.addListener(new JustUndoPreparedListener(mDataManager, getMailboxContext().getProfile().getLogin(), addToUndo));
            return undoable;
        }
    }
}
