/*
 * Creates editors that mark or move mail threads, each editor bound to a list of thread ids and
 * the one folder they come from. Every edit overload reduces to an id list plus a source folder,
 * and the String array form takes the data manager's current folder. Each editor operation becomes
 * a database command wrapped in a CommandBatch, submitted through the base editor after folder
 * access checks, with an undo listener attached.
 */
package ru.pelraro.mailbox.content.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.mailbox.cmd.JustUndoPreparedListener;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandBatch;
import ru.pelraro.mailbox.cmd.database.MarkThreadsDbCmd;
import ru.pelraro.mailbox.cmd.database.MoveThreadsDbCmd;
import ru.pelraro.mailbox.cmd.Undoable;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.ThreadManager;

class ThreadManagerImpl implements ThreadManager {

    private final DefaultDataManagerImpl mDataManager;

    public ThreadManagerImpl(DefaultDataManagerImpl dataManager) {
        mDataManager = dataManager;
    }

    @Override
    public Editor<? extends Editor<?>> edit(String id, long srcFolderId) {
        return edit(Collections.singletonList(id), srcFolderId);
    }

    @Override
    public Editor<? extends Editor<?>> edit(MailThreadRepresentation threadRepresentation) {
        return edit(threadRepresentation.getMailThread().getId(), threadRepresentation.getFolderId());
    }

    @Override
    public Editor<? extends Editor<?>> edit(List<MailThreadRepresentation> threadRepresentations) {
        Set<Long> folderIds = new HashSet<Long>();
        List<String> ids = new ArrayList<String>();
        for (MailThreadRepresentation params : threadRepresentations) {
            folderIds.add(params.getFolderId());
            ids.add(params.getMailThread().getId());
        }
        if (folderIds.size() != 1) {
            throw new IllegalArgumentException("This method assumes that all representations are from the same folder");
        }
        return edit(ids, folderIds.iterator().next());
    }

    @Override
    public Editor<? extends Editor<?>> edit(List<String> ids, long srcFolderId) {
        return new SingleFolderThreadEditor(ids, srcFolderId);
    }

    @Override
    public Editor<? extends Editor<?>> edit(String[] ids) {
        return edit(Arrays.asList(ids), mDataManager.getCurrentFolderId());
    }

    private class SingleFolderThreadEditor extends BaseEditor<SingleFolderThreadEditor> {

        /**
         * The source folder decides which operations are allowed: remove needs the trash folder
         * and unspam needs the spam folder.
         */
        private List<String> mThreadIds;
        private long mSrcFolderId;

        public SingleFolderThreadEditor(List<String> ids, long srcFolderId) {
            super(ThreadManagerImpl.this.mDataManager.getApplicationContext(), ThreadManagerImpl.this.mDataManager);
            mThreadIds = ids;
            mSrcFolderId = srcFolderId;
        }

        @Override
        public Undoable mark(MarkOperation op) throws AccessibilityException {
            // Marking goes through the two-argument submit, so its undo listener gets addToUndo
            // false.
            return submit(new MarkThreadsDbCmd(getContext(), new MarkThreadsDbCmd.MarkParams(op, mThreadIds, getLogin(), mSrcFolderId)), MailThreadRepresentation.class);
        }

        @Override
        public Undoable move(long dstFoldersId) throws AccessibilityException {
            // The destination is registered for a pending access check first; submit then adds the
            // source folder check and calls executeChecks before anything is submitted.
            withPendingAccessCheck(dstFoldersId);
            // Moves pass addToUndo true, and so do remove, spam and unspam, which all go through
            // move.
            return submit(new MoveThreadsDbCmd(getContext(), new MoveThreadsDbCmd.MoveParams(getLogin(), mThreadIds, mSrcFolderId, dstFoldersId)), MailThreadRepresentation.class, true);
        }

        @Override
        public Undoable remove() throws AccessibilityException {
            // 500002 is the trash folder
            if (mSrcFolderId != 500002L) {
                throw new IllegalStateException("Cannot remove thread not being in trash folder");
            }
            return move(-1L);
        }

        @Override
        public Undoable spam() throws AccessibilityException {
            // 950 is the spam folder
            return move(950L);
        }

        @Override
        public Undoable unspam() throws AccessibilityException {
            // The source must already be the spam folder; otherwise nothing is submitted and the
            // call throws.
            if (mSrcFolderId != 950L) {
                throw new IllegalStateException("Cannot unspam thread not being in spam folder");
            }
            return move(0L);
        }

        @Override
        public SingleFolderThreadEditor unsubscribe() throws AccessibilityException {
            throw new UnsupportedOperationException("thread unsubscribe is unavailable");
        }

        @Override
        <V> Undoable submit(Command<?, ?> command, Class<V> cacheClass) throws AccessibilityException {
            return submit(command, cacheClass, false);
        }

        <V> Undoable submit(Command<?, ?> command, Class<V> cacheClass, boolean addToUndo) throws AccessibilityException {
            // If the access checks throw, no batch is built and nothing is submitted.
            getAccessChecker().addPendingFolderAccessCheck(mSrcFolderId).executeChecks();
            // The single command is wrapped in a CommandBatch bound to this mailbox context before
            // the base editor submits it with the cache class.
            CommandBatch commandBatch = new CommandBatch(getContext(), getMailboxContext());
            commandBatch.addCommand(command);
            Undoable undoable = super.submit(commandBatch, cacheClass);
            // The listener gets the data manager, the profile's login and the addToUndo flag
            // chosen by the caller.
            undoable.addListener(new JustUndoPreparedListener(ThreadManagerImpl.this.mDataManager, getMailboxContext().getProfile().getLogin(), addToUndo));
            return undoable;
        }

        private String getLogin() {
            return getProfile().getLogin();
        }

        private MailboxProfile getProfile() {
            return getMailboxContext().getProfile();
        }
    }
}
