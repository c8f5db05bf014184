/*
 * Turns message ids into an editor whose operations become database commands for the active
 * account. Marks go through SetMessagesFlagUndoableCommand. Moves, deletion, spam and unspam go
 * through MoveMessagesDbCmd, and unsubscribe goes through SetChangeBit; each of these three is
 * wrapped in a CommandBatch. Every submitted command gets a JustUndoPreparedListener for the
 * account login. Both database commands save the selected rows for undo before they change them
 * and then set a bit in the changes column; the move also rewrites thread, folder and account
 * counters.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandBatch;
import ru.pelraro.mailbox.cmd.JustUndoPreparedListener;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.cmd.SetMessagesFlagUndoableCommand;
import ru.pelraro.mailbox.cmd.ThreadChanges;
import ru.pelraro.mailbox.cmd.Undoable;
import ru.pelraro.mailbox.cmd.database.BaseThreadsAndMailsDbCmd;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MessageManager;

/**
 * Builds editors for messages of the active account. A change is made in the database at once,
 * with the local-change bit that a later sync sends to the server.
 */
class MessageManagerImpl implements MessageManager {

    /**
     * The bit values that bitmaskExpression applies to the changes column; 4 and 8 are distinct
     * single bits, so one row can carry both marks.
     */
    private static final int MOVE_BIT = 4;
    private static final int UNSUBSCRIBE_BIT = 8;

    private final DefaultDataManagerImpl mDataManager;

    MessageManagerImpl(DefaultDataManagerImpl dataManager) {
        mDataManager = dataManager;
    }

    @Override
    public Editor<? extends Editor<?>> edit(String[] ids) {
        // Arrays.asList is a view of the caller's array, so later writes to that array show up in
        // the editor's ids.
        return new MessagesEditor(Arrays.asList(ids));
    }

    @Override
    public Editor<? extends Editor<?>> edit(List<MailMessage> messages) {
        List<String> ids = new ArrayList<>();
        for (MailMessage message : messages) {
            // Only the server ids are kept, because the editor works from ids and not from message
            // objects.
            ids.add(message.getId());
        }
        return new MessagesEditor(ids);
    }

    private class MessagesEditor extends BaseEditor<MessagesEditor> {

        private final List<String> mIds;

        MessagesEditor(List<String> ids) {
            super(mDataManager.getApplicationContext(), mDataManager);
            mIds = ids;
        }

        @Override
        public Undoable mark(MarkOperation operation) throws AccessibilityException {
            // Marks are submitted with addToUndo false, unlike moves and unsubscribe.
            return submit(new SetMessagesFlagUndoableCommand(getContext(), getMailboxContext(), operation,
                    mIds.toArray(new String[mIds.size()])), false);
        }

        @Override
        public Undoable move(long destinationFolderId) throws AccessibilityException {
            // The destination is passed to the pending check before anything is submitted; spam
            // reaches this check through move.
            withPendingAccessCheck(destinationFolderId);
            return submitMove(null, destinationFolderId);
        }

        /**
         * Deletes for good the messages that are in the trash.
         */
        @Override
        public Undoable remove() throws AccessibilityException {
            // The trash source limits the update to rows still in the trash, so messages elsewhere
            // are left alone; the FOLDER_NULL destination adds no counts to any folder.
            return submitMove(MailBoxFolder.FOLDER_ID_TRASH, MailBoxFolder.FOLDER_NULL);
        }

        @Override
        public Undoable spam() throws AccessibilityException {
            // A plain move, so spam keeps move's destination check and has no source-folder
            // filter.
            return move(MailBoxFolder.FOLDER_ID_SPAM);
        }

        /**
         * Moves the messages that are in the spam folder back to the inbox.
         */
        @Override
        public Undoable unspam() throws AccessibilityException {
            // Unlike spam, this skips the destination check and touches only messages that are in
            // the spam folder now.
            return submitMove(MailBoxFolder.FOLDER_ID_SPAM, MailBoxFolder.FOLDER_ID_INBOX);
        }

        /**
         * Marks the messages to be unsubscribed from; the sync of local changes sends it.
         */
        @Override
        public MessagesEditor unsubscribe() throws AccessibilityException {
            CommandBatch batch = new CommandBatch(getContext(), getMailboxContext());
            // Both folder ids are null: no folder filter is added, and SetChangeBit never reads
            // the destination.
            batch.addCommand(new SetChangeBit(getContext(), new MoveParams(getLogin(), mIds, null, null)));
            // Returns the editor rather than an Undoable, although the submit still asks for undo.
            submit(batch, true);
            return this;
        }

        private Undoable submitMove(Long sourceFolderId, long destinationFolderId) throws AccessibilityException {
            CommandBatch batch = new CommandBatch(getContext(), getMailboxContext());
            batch.addCommand(new MoveMessagesDbCmd(getContext(), new MoveParams(getLogin(), mIds, sourceFolderId, destinationFolderId)));
            return submit(batch, true);
        }

        private Undoable submit(Command<?, ?> command, boolean addToUndo) throws AccessibilityException {
            // Calls the inherited two-argument submit; this overload only adds the listener.
            Undoable undoable = submit(command, MailMessage.class);
            undoable.addListener(new JustUndoPreparedListener(mDataManager, getLogin(), addToUndo));
            return undoable;
        }

        private String getLogin() {
            // Needs a profile on the mailbox context, since getLogin is called on it directly.
            return getMailboxContext().getProfile().getLogin();
        }
    }

    /**
     * Selection and target of a message update. Account and ids are always used, a null source
     * folder means any folder, and only the move reads the destination.
     */
    static class MoveParams {
        private final String mAccount;
        private final List<String> mIds;
        private final Long mSourceFolderId;
        private final Long mDestinationFolderId;

        MoveParams(String account, List<String> ids, Long sourceFolderId, Long destinationFolderId) {
            mAccount = account;
            mIds = ids;
            mSourceFolderId = sourceFolderId;
            mDestinationFolderId = destinationFolderId;
        }
    }

    /**
     * Moves messages to a folder (-1: deletes them for good on the next sync): they get the
     * destination and the local move bit; thread and folder counters follow. The rows touched are
     * saved for undo.
     */
    static class MoveMessagesDbCmd extends BaseThreadsAndMailsDbCmd<MoveParams, MailMessage, Integer> {

        MoveMessagesDbCmd(Context context, MoveParams params) {
            super(context, MailMessage.class, params);
        }

        @Override
        public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
            MoveParams params = getParams();
            // Unboxed here, so this command cannot take a MoveParams with a null destination.
            long destination = params.mDestinationFolderId;
            QueryBuilder<MailMessage, Integer> rows = dao.queryBuilder();
            selectMessages(rows.where(), params);
            // The rows are saved for undo before any update, through the same selection the update
            // uses.
            saveUndo(MailMessage.TABLE_NAME, MailMessage.class, rows);
            ThreadChanges changes = new ThreadChanges();
            for (MailMessage message : rows.query()) {
                // A message already in the destination adds no counter change, but the update
                // below still sets its move bit.
                if (message.getFolderId() == destination) {
                    continue;
                }
                int unread = message.isUnread() ? 1 : 0;
                int flagged = message.isFlagged() ? 1 : 0;
                // Each moved message takes 1 from its folder's total and from its unread and
                // flagged counts where set. For example, an unread, unflagged message subtracts 1,
                // 1, 0 from its source and adds 1, 1, 0 to the destination.
                changes.addCounts(message.getMailThreadId(), message.getFolderId(), -1, -unread, -flagged);
                // A FOLDER_NULL destination gets no counts, so deleted messages only leave their
                // source.
                if (destination != MailBoxFolder.FOLDER_NULL) {
                    changes.addCounts(message.getMailThreadId(), destination, 1, unread, flagged);
                }
            }
            // The move bit and the new folder are written in one UPDATE over the same selection as
            // the read.
            UpdateBuilder<MailMessage, Integer> update = dao.updateBuilder();
            update.updateColumnExpression(MailMessage.COL_NAME_CHANGES,
                    bitmaskExpression(MailMessage.COL_NAME_CHANGES, MOVE_BIT, true));
            update.updateColumnValue(MailMessage.COL_NAME_FOLDER, destination);
            selectMessages(update.where(), params);
            int count = update.update();
            // Thread and folder counters are rewritten only when changes collected something of
            // that kind, while the account unread count is recomputed on every run.
            if (changes.hasThreads()) {
                applyCountersChanges(changes, params.mAccount);
            }
            if (!changes.isEmpty()) {
                updateFolderCounters(changes, params.mAccount);
            }
            updateAccountUnreadCount(params.mAccount);
            // The response carries only the number of updated rows.
            return new AsyncDbHandler.CommonResponse<>(count);
        }
    }

    /**
     * Sets the local unsubscribe bit of messages, saving them for undo.
     */
    static class SetChangeBit extends BaseThreadsAndMailsDbCmd<MoveParams, MailMessage, Integer> {

        SetChangeBit(Context context, MoveParams params) {
            super(context, MailMessage.class, params);
        }

        @Override
        public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
            QueryBuilder<MailMessage, Integer> rows = dao.queryBuilder();
            selectMessages(rows.where(), getParams());
            // Saved for undo before the bit is set, over the same selection.
            saveUndo(MailMessage.TABLE_NAME, MailMessage.class, rows);
            UpdateBuilder<MailMessage, Integer> update = dao.updateBuilder();
            update.updateColumnExpression(MailMessage.COL_NAME_CHANGES,
                    bitmaskExpression(MailMessage.COL_NAME_CHANGES, UNSUBSCRIBE_BIT, true));
            selectMessages(update.where(), getParams());
            // Only the bit changes, with no folder or counter updates, and the response is the
            // updated row count.
            return new AsyncDbHandler.CommonResponse<>(update.update());
        }
    }

    private static void selectMessages(Where<MailMessage, Integer> where, MoveParams params) throws SQLException {
        where.eq(MailMessage.COL_NAME_ACCOUNT, params.mAccount).and().in(MailMessage._ID, params.mIds);
        // Account and ids always apply, and a non-null source folder narrows the selection
        // further; remove, for example, only matches ids that are in the trash.
        if (params.mSourceFolderId != null) {
            where.and().eq(MailMessage.COL_NAME_FOLDER, params.mSourceFolderId);
        }
    }
}
