/*
 * Works in stages: save the threads and their representations in both folders for undo, walk the
 * source representations to move, merge or delete each one while tallying counter deltas, then
 * move the mail rows in one update. Folder rows are saved for undo after the loop but before their
 * counters and move time change. Destination representations are loaded only for the snapshot and
 * as merge targets.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import ru.pelraro.mailbox.cmd.ThreadChanges;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailThreadRepresentation;

/**
 * Moves whole threads from one folder to another locally (to -1: removes them for good): their
 * representations go to the destination, joining one the thread already has there, their stored
 * mails get the destination folder and the local move bit, so a later sync sends the move; both
 * folders' counters and move times follow. Every row touched is saved for undo.
 */
public class MoveThreadsDbCmd extends BaseThreadsAndMailsDbCmd<MoveThreadsDbCmd.MoveParams, MailThreadRepresentation, Integer> {

    /**
     * Local-changes bit of a move, kept by the merge so a moved mail stays where the user put it.
     */
    private static final int MOVE_BIT_INDEX = 4;

    public MoveThreadsDbCmd(Context context, MoveParams params) {
        super(context, MailThreadRepresentation.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> request(Dao<MailThreadRepresentation, Integer> dao) throws SQLException {
        MoveParams params = getParams();
        String account = params.getAccount();
        long source = params.getSourceFolderId();
        long destination = params.getDestinationFolderId();
        QueryBuilder<MailThread, String> threads = buildThreadsQuery(account, params.getThreadIds());
        saveUndo(MailThread.TABLE_NAME, MailThread.class, threads);
        // Cut to the id column after the undo save, so the same builder then works as the IN
        // subquery covering both folders.
        threads.selectColumns(MailThread.COL_NAME_ID);
        QueryBuilder<MailThreadRepresentation, Integer> representations = dao.queryBuilder();
        // Destination representations are loaded too, so the undo snapshot can restore any that a
        // merge changes; the loop skips them.
        representations.where().in(MailThreadRepresentation.COL_NAME_THREAD, threads)
                .and().in(MailThreadRepresentation.COL_NAME_FOLDER_ID, source, destination);
        saveUndo(MailThreadRepresentation.TABLE_NAME, MailThreadRepresentation.class, representations);

        ThreadChanges changes = new ThreadChanges();
        int count = 0;
        for (MailThreadRepresentation moving : representations.query()) {
            if (moving.getFolderId() != source) {
                continue;
            }
            // The source always loses the full counts, e.g. a thread with 4 messages, 1 unread and
            // 0 flagged gives -4, -1 and 0.
            changes.addCounts(null, source, -moving.getMessagesCount(), -moving.getUnreadCount(), -moving.getFlaggedCount());
            // No lookup is made when the destination is FOLDER_NULL.
            MailThreadRepresentation present = destination == MailBoxFolder.FOLDER_NULL
                    ? null : findRepresentation(dao, moving.getMailThread(), destination);
            if (destination == MailBoxFolder.FOLDER_NULL) {
                // Removing for good deletes only the representation and adds nothing to the
                // destination's counts; the mails below still get the destination id and the move
                // bit.
                count += dao.delete(moving);
                continue;
            }
            changes.addCounts(null, destination, moving.getMessagesCount(), moving.getUnreadCount(), moving.getFlaggedCount());
            // When the thread has no representation in the destination, the moving row just
            // changes folder.
            if (present == null) {
                moving.setFolderId(destination);
                count += dao.update(moving);
            } else {
                // Otherwise the counts are summed into the existing row and its flags recomputed
                // from the sums, e.g. 3 messages with 0 unread plus 2 with 1 unread give 5 with 1
                // unread, unread true; the moving row is then deleted, leaving one representation
                // per folder.
                present.setMessagesCount(present.getMessagesCount() + moving.getMessagesCount());
                present.setUnreadCount(present.getUnreadCount() + moving.getUnreadCount());
                present.setFlaggedCount(present.getFlaggedCount() + moving.getFlaggedCount());
                present.setUnread(present.getUnreadCount() > 0);
                present.setFlagged(present.getFlaggedCount() > 0);
                count += dao.update(present);
                count += dao.delete(moving);
            }
        }
        // The mail rows updated add to the total, e.g. 1 representation updated plus 3 mails gives
        // 4.
        count += moveMessages(params);
        // With no source representation found, folders keep their counters, undo rows and move
        // time; the account unread count is still recomputed.
        if (!changes.isEmpty()) {
            // Folder rows are saved before their counters and move time change, so undo can
            // restore both.
            saveFolders(account, source, destination);
            updateFolderCounters(changes, account);
            stampMoveTime(account, source, destination);
        }
        updateAccountUnreadCount(account);
        return new AsyncDbHandler.CommonResponse<>(count);
    }

    /**
     * Looks up by the thread's generated id and the folder; returns null when the thread has no
     * representation there.
     */
    private MailThreadRepresentation findRepresentation(Dao<MailThreadRepresentation, Integer> dao, MailThread thread, long folderId) throws SQLException {
        return dao.queryBuilder().where().eq(MailThreadRepresentation.COL_NAME_THREAD, thread.getGeneratedId())
                .and().eq(MailThreadRepresentation.COL_NAME_FOLDER_ID, folderId).queryForFirst();
    }

    /**
     * Saves the source-folder mails for undo, then moves them and sets the move bit in one
     * statement, returning the rows changed; mails of these threads already in the destination are
     * not touched.
     */
    private int moveMessages(MoveParams params) throws SQLException {
        Dao<MailMessage, Integer> messageDao = getDao(MailMessage.class);
        QueryBuilder<MailMessage, Integer> rows = messageDao.queryBuilder();
        rows.where().eq(MailMessage.COL_NAME_ACCOUNT, params.getAccount())
                .and().eq(MailMessage.COL_NAME_FOLDER, params.getSourceFolderId())
                .and().in(MailMessage.COL_NAME_THREAD_ID, params.getThreadIds());
        saveUndo(MailMessage.TABLE_NAME, MailMessage.class, rows);
        UpdateBuilder<MailMessage, Integer> update = MarkThreadsDbCmd.markChanged(messageDao.updateBuilder(), MailMessage.COL_NAME_CHANGES, MOVE_BIT_INDEX);
        update.updateColumnValue(MailMessage.COL_NAME_FOLDER, params.getDestinationFolderId());
        update.where().eq(MailMessage.COL_NAME_ACCOUNT, params.getAccount())
                .and().eq(MailMessage.COL_NAME_FOLDER, params.getSourceFolderId())
                .and().in(MailMessage.COL_NAME_THREAD_ID, params.getThreadIds());
        return update.update();
    }

    private void saveFolders(String account, long source, long destination) throws SQLException {
        QueryBuilder<MailBoxFolder, Integer> folders = getDao(MailBoxFolder.class).queryBuilder();
        folders.where().eq(MailBoxFolder.COL_NAME_ACCOUNT, account).and().in(MailBoxFolder._ID, source, destination);
        saveUndo(MailBoxFolder.TABLE_NAME, MailBoxFolder.class, folders);
    }

    /**
     * One update gives both folders the same wall-clock time.
     */
    private void stampMoveTime(String account, long source, long destination) throws SQLException {
        UpdateBuilder<MailBoxFolder, Integer> update = getDao(MailBoxFolder.class).updateBuilder();
        update.updateColumnValue(MailBoxFolder.COL_NAME_LOCAL_MOVE_TIME, System.currentTimeMillis());
        update.where().eq(MailBoxFolder.COL_NAME_ACCOUNT, account).and().in(MailBoxFolder._ID, source, destination);
        update.update();
    }

    public static class MoveParams {
        private final String mAccount;
        private final List<String> mThreadIds;
        private final long mSourceFolderId;
        private final long mDestinationFolderId;

        public MoveParams(String account, List<String> threadIds, long sourceFolderId, long destinationFolderId) {
            mAccount = account;
            // A null thread list is stored as an empty one, so getThreadIds never returns null.
            mThreadIds = threadIds == null ? Collections.<String>emptyList() : threadIds;
            mSourceFolderId = sourceFolderId;
            mDestinationFolderId = destinationFolderId;
        }

        public String getAccount() {
            return mAccount;
        }

        public List<String> getThreadIds() {
            return mThreadIds;
        }

        public long getSourceFolderId() {
            return mSourceFolderId;
        }

        public long getDestinationFolderId() {
            return mDestinationFolderId;
        }
    }
}
