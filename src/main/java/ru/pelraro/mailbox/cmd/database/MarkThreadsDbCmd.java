/*
 * Works in a fixed order: save the thread rows and the matching representations for undo, change
 * each representation in memory and write it, set the changes bit on them in one bulk update, then
 * bulk-update the mails and recompute the counters. The undo snapshots are taken before any write,
 * so they hold the state from before the mark. After its snapshot, the thread query is reused as a
 * subquery.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.cmd.ThreadChanges;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailThreadRepresentation;

/**
 * Marks whole threads of one folder read, unread, flagged or unflagged locally: their
 * representations in the folder and their stored mails there get the new state and the
 * local-changes bit of the mark; the folder's and the account's unread counters follow. Every row
 * touched is saved for undo.
 */
public class MarkThreadsDbCmd extends BaseThreadsAndMailsDbCmd<MarkThreadsDbCmd.MarkParams, MailThreadRepresentation, Integer> {

    public MarkThreadsDbCmd(Context context, MarkParams params) {
        super(context, MailThreadRepresentation.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> request(Dao<MailThreadRepresentation, Integer> dao) throws SQLException {
        MarkParams params = getParams();
        MarkOperation operation = params.getOperation();
        String account = params.getAccount();
        QueryBuilder<MailThread, String> threads = buildThreadsQuery(account, params.getThreadIds());
        saveUndo(MailThread.TABLE_NAME, MailThread.class, threads);
        // Trimmed to the id column only after the undo save, so the save sees the builder with
        // every column and the trimmed builder then serves as the IN subquery.
        threads.selectColumns(MailThread.COL_NAME_ID);
        QueryBuilder<MailThreadRepresentation, Integer> representations = dao.queryBuilder();
        // Only representations in the target folder are touched; the same thread in other folders
        // keeps its state.
        representations.where().in(MailThreadRepresentation.COL_NAME_THREAD, threads)
                .and().eq(MailThreadRepresentation.COL_NAME_FOLDER_ID, params.getFolderId());
        saveUndo(MailThreadRepresentation.TABLE_NAME, MailThreadRepresentation.class, representations);

        ThreadChanges changes = new ThreadChanges();
        List<MailThreadRepresentation> list = representations.query();
        boolean value = operation.getValue();
        for (MailThreadRepresentation representation : list) {
            // Bit 0 drives the unread fields, and any other bit the flagged fields; markMessages
            // picks the mail column by the same test.
            if (operation.getBit() == 0) {
                // Marking unread makes every message of the thread unread, and marking read makes
                // none; the difference goes to the folder counter, e.g. 5 messages with 2 unread
                // give +3 when marked unread and -2 when marked read.
                int unread = value ? representation.getMessagesCount() : 0;
                changes.changeState(null, params.getFolderId(), unread - representation.getUnreadCount(), 0);
                representation.setUnreadCount(unread);
                representation.setUnread(value);
            } else {
                // Flagging keeps an existing flagged count and raises 0 to 1, so the count agrees
                // with the flag; unflagging sets it to 0.
                representation.setFlaggedCount(value ? Math.max(1, representation.getFlaggedCount()) : 0);
                representation.setFlagged(value);
            }
            dao.update(representation);
        }
        // When no representation matched, the bit update is skipped; the mails are still updated
        // below.
        if (!list.isEmpty()) {
            // Runs after the per-row dao.update calls, which write every column, the changes
            // column included, from memory; run first, those writes would overwrite the bit.
            UpdateBuilder<MailThreadRepresentation, Integer> update =
                    markChanged(dao.updateBuilder(), MailThreadRepresentation.COL_NAME_CHANGES, operation.getBit());
            update.where().in(MailThreadRepresentation.COL_NAME_THREAD, threads)
                    .and().eq(MailThreadRepresentation.COL_NAME_FOLDER_ID, params.getFolderId());
            update.update();
        }
        // Mails are selected directly by account, folder and thread id, whether or not any
        // representation was found.
        int messages = markMessages(params, operation);
        // Flag marks never record a change, so only read and unread marks reach the folder counter
        // update.
        if (!changes.isEmpty()) {
            updateFolderCounters(changes, account);
        }
        // The account unread count is recomputed on every run, for flag marks too.
        updateAccountUnreadCount(account);
        // The count is the representations written plus the mail rows updated, e.g. 2
        // representations and 7 mails give 9.
        return new AsyncDbHandler.CommonResponse<>(list.size() + messages);
    }

    /**
     * Saves the matching mail rows for undo before updating, so the snapshot holds their old
     * state; then sets the state column and the changes bit in one statement and returns the
     * number of rows updated.
     */
    private int markMessages(MarkParams params, MarkOperation operation) throws SQLException {
        Dao<MailMessage, Integer> messageDao = getDao(MailMessage.class);
        QueryBuilder<MailMessage, Integer> rows = messageDao.queryBuilder();
        rows.where().eq(MailMessage.COL_NAME_ACCOUNT, params.getAccount())
                .and().eq(MailMessage.COL_NAME_FOLDER, params.getFolderId())
                .and().in(MailMessage.COL_NAME_THREAD_ID, params.getThreadIds());
        saveUndo(MailMessage.TABLE_NAME, MailMessage.class, rows);
        UpdateBuilder<MailMessage, Integer> update = markChanged(messageDao.updateBuilder(), MailMessage.COL_NAME_CHANGES, operation.getBit());
        update.updateColumnValue(operation.getBit() == 0 ? MailMessage.COL_NAME_UNREAD : MailMessage.COL_NAME_FLAGGED, operation.getValue());
        update.where().eq(MailMessage.COL_NAME_ACCOUNT, params.getAccount())
                .and().eq(MailMessage.COL_NAME_FOLDER, params.getFolderId())
                .and().in(MailMessage.COL_NAME_THREAD_ID, params.getThreadIds());
        return update.update();
    }

    /**
     * Sets the given local-changes bit, so the next sync sends the change.
     */
    static <T, ID> UpdateBuilder<T, ID> markChanged(UpdateBuilder<T, ID> update, String column, int bit) throws SQLException {
        update.updateColumnExpression(column, bitmaskExpression(column, bit, true));
        // Returns the same builder so callers can chain the state column and the where clause.
        return update;
    }

    /**
     * Holds the request for one mark: the operation, the thread ids, the account and the single
     * folder it applies to.
     */
    public static class MarkParams {
        private final MarkOperation mOperation;
        private final List<String> mThreadIds;
        private final String mAccount;
        private final long mFolderId;

        public MarkParams(MarkOperation operation, List<String> threadIds, String account, long folderId) {
            mOperation = operation;
            mThreadIds = threadIds;
            mAccount = account;
            mFolderId = folderId;
        }

        public MarkOperation getOperation() {
            return mOperation;
        }

        public List<String> getThreadIds() {
            return mThreadIds;
        }

        public String getAccount() {
            return mAccount;
        }

        public long getFolderId() {
            return mFolderId;
        }
    }
}
