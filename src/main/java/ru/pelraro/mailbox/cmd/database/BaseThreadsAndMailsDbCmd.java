/*
 * Shared steps for commands that change threads and mails and must keep the stored counters in
 * step. Given a ThreadChanges of per-thread-and-folder and per-folder deltas, applyCountersChanges
 * adjusts message, unread and flagged counts on thread representations. updateFolderCounters
 * adjusts folder totals and copies them onto meta threads for system folders. Before each write,
 * the query selecting the affected rows goes to saveUndo. Unread and flagged counts are clamped
 * between zero and the message count.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.mailbox.cmd.ThreadChanges;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

public abstract class BaseThreadsAndMailsDbCmd<P, R, ID> extends DatabaseCommand2<P, R, ID> {
    /**
     * Kept for the CommonDataManager calls, which need a Context.
     */
    private final Context context;

    public BaseThreadsAndMailsDbCmd(Context context, Class<R> entityClass, P params) {
        super(context, entityClass, params);
        this.context = context;
    }

    /**
     * Recomputes the account's unread total from all of its folders and stores it. An SQLException
     * is printed and swallowed, so on failure the stored total is left as it was.
     */
    protected void updateAccountUnreadCount(String account) {
        Dao dao = getDao(MailBoxFolder.class);
        try {
            List<MailBoxFolder> folders = dao.queryBuilder().where().eq("account", account).query();
            CommonDataManager dataManager = CommonDataManager.from(context);
            int accountCounter = dataManager.getTotalUnreadCount(folders);
            dataManager.setUnreadCount(context, account, accountCounter);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Thread ids come from the change keys. The representation query then returns every
     * representation of those threads in any folder, and only those whose thread-and-folder pair
     * is in the changes are updated.
     */
    protected void applyCountersChanges(ThreadChanges threadChanges, String account) throws SQLException {
        final List<String> threadIds = new ArrayList<>();
        Set<ThreadChanges.ThreadFolderKey> threadFolders = threadChanges.getThreadFolders();
        for (ThreadChanges.ThreadFolderKey threadFolderKey : threadFolders){
            threadIds.add(threadFolderKey.getThreadId());
        }
        Dao<MailThread, String> threadsDao = getDao(MailThread.class);
        Dao<MailThreadRepresentation, ?> threadsRepresentationDao = getDao(MailThreadRepresentation.class);
        QueryBuilder<MailThread, String> threadsQuery = buildThreadsQuery(account, threadIds);
        // Undo data for threads and representations is saved before any row is updated.
        saveUndo("mail_thread", MailThread.class, threadsQuery);
        QueryBuilder<MailThreadRepresentation, Object> threadsRepresentationsQuery = buildRepresentationQuery(threadsQuery);
        saveUndo("mail_thread_representation", MailThreadRepresentation.class, threadsRepresentationsQuery);
        List<MailThreadRepresentation> representationList = threadsRepresentationsQuery.query();
        for (MailThreadRepresentation representation : representationList) {
            MailThread thread = representation.getMailThread();
            String threadId = thread.getId();
            long unifiedFolderId = representation.getFolderId();
            ThreadChanges.ThreadFolderKey key = new ThreadChanges.ThreadFolderKey(threadId, unifiedFolderId);
            // Skips representations of a changed thread that lie in folders this change does not
            // touch.
            if (threadFolders.contains(key)) {

                int messagesCount = representation.getMessagesCount();
                int threadCountDelta = threadChanges.getMessagesCountDeltas().getThreadDelta(threadId, unifiedFolderId);
                // The message count is updated first because the unread and flagged clamps below
                // use the new value as their upper bound.
                representation.setMessagesCount(messagesCount + threadCountDelta);

                // Example: unread 3 with delta -5 and 10 messages gives -2, which is clamped to 0,
                // so setUnread gets false.
                int unreadMessagesCount = representation.getUnreadCount()
                        + threadChanges.getUnreadCountDeltas().getThreadDelta(threadId, unifiedFolderId);
                representation.setUnreadCount(clampCount(0, representation.getMessagesCount(), unreadMessagesCount));
                representation.setUnread(representation.getUnreadCount() > 0);

                int flaggedMessagesCount = representation.getFlaggedCount();
                int threadFlaggedCountDelta = threadChanges.getFlaggedCountDeltas().getThreadDelta(threadId, unifiedFolderId);
                flaggedMessagesCount += threadFlaggedCountDelta;
                representation.setFlaggedCount(clampCount(0, representation.getMessagesCount(), flaggedMessagesCount));
                representation.setFlagged(representation.getFlaggedCount() > 0);

                // The parent thread is also reset and written alongside its representation.
                thread.resetLastModified();
                threadsRepresentationDao.update(representation);
                threadsDao.update(thread);
            }
        }
    }

    private QueryBuilder<MailThreadRepresentation, Object> buildRepresentationQuery(QueryBuilder<MailThread, String> threadsQuery) throws SQLException {
        Dao<MailThreadRepresentation, Object> mailThreadRepresentationDao = getDao(MailThreadRepresentation.class);
        QueryBuilder<MailThreadRepresentation, Object> threadsRepresentationsQuery = mailThreadRepresentationDao.queryBuilder();
        // The subquery selects only the id column of the matching threads, so the filter by thread
        // set runs as a single SQL statement.
        threadsRepresentationsQuery.where().in("mail_thread", threadsQuery.selectColumns("id"));
        return threadsRepresentationsQuery;
    }

    private QueryBuilder<MailBoxFolder, Integer> buildFoldersQuery(ThreadChanges changes, String accountName) throws SQLException {
        QueryBuilder<MailBoxFolder, Integer> qb = getDao(MailBoxFolder.class).queryBuilder();
        qb.where()
            .in("_id", changes.getFolderIds())
            .and()
            .eq("account", accountName);
        return qb;
    }

    /**
     * Returns the total rows updated, counting both folder rows and meta thread rows. A folder
     * whose message and unread deltas are both zero is neither written nor counted. Flagged deltas
     * are not applied to folders.
     */
    protected int updateFolderCounters(ThreadChanges changes, String accountName) throws SQLException {
        Dao<MailBoxFolder, Integer> dao = getDao(MailBoxFolder.class);
        QueryBuilder<MailBoxFolder, Integer> qb = buildFoldersQuery(changes, accountName);
        saveUndo("folder", MailBoxFolder.class, qb);
        int count = 0;
        List<MailBoxFolder> folders = qb.query();
        for (MailBoxFolder folder : folders) {
            Long folderId = folder.getId();
            int messagesCountDelta = changes.getMessagesCountDeltas().getFolderDelta(folderId);
            int unreadCountDelta = changes.getUnreadCountDeltas().getFolderDelta(folderId);
            if (messagesCountDelta != 0 || unreadCountDelta != 0) {
                int messagesCount = folder.getMessagesCount() + messagesCountDelta;
                folder.setMessagesCount(messagesCount);
                int unreadCount = folder.getUnreadMessagesCount() + unreadCountDelta;
                // Example: 4 messages with delta -1 gives 3. If unread reaches 5, it is clamped to
                // 3.
                folder.setUnreadCount(clampCount(0, folder.getMessagesCount(), unreadCount));
                folder.resetLastModified();
                count+= dao.update(folder);
                // System folders also copy their new totals onto the matching meta threads.
                if (folder.isSystem()) {
                    count += updateMetaThreads(folder);
                }
            }
        }
        return count;
    }

    /**
     * Sets unread_count and messages_count on every meta thread of the folder's account and folder
     * id with one UPDATE statement. Returns the number of rows changed.
     */
    protected int updateMetaThreads(MailBoxFolder folder) throws SQLException {
        Dao<MetaThread, Object> metaDao = getDao(MetaThread.class);
        QueryBuilder<MetaThread, Object> metaQueryBuilder = metaDao.queryBuilder();
        String accountName = folder.getAccountName();
        Long systemFolderId = folder.getId();
        Where<MetaThread, Object> where = metaQueryBuilder.where()
                .eq("account", accountName)
                .and()
                .eq("folder_id", systemFolderId);
        // The query builder already carries the where clause built above, so undo records exactly
        // the rows the update will touch.
        saveUndo("meta_threads", MetaThread.class, metaQueryBuilder);
        final UpdateBuilder<MetaThread, Object> updateBuilder = metaDao.updateBuilder();
        updateBuilder.setWhere(where);
        updateBuilder.updateColumnValue("unread_count", folder.getUnreadMessagesCount());
        updateBuilder.updateColumnValue("messages_count", folder.getMessagesCount());
        return updateBuilder.update();
    }

    /**
     * Checks the upper bound first, then the lower one. With min 0 and currentCount 10: 12 gives
     * 10, -2 gives 0, and 4 stays 4.
     */
    private int clampCount(int min, int currentCount, int countToClamp) {
        int newCount;
        if (countToClamp <= currentCount) {
            if (countToClamp < min) {
                newCount = min;
            } else {
                newCount = countToClamp;
            }
        } else {
            newCount = currentCount;
        }
        return newCount;
    }

    /**
     * The raw text reads "id = mail_thread_representation.mail_thread" and names that table
     * directly. The SQL is only valid if the caller's query also brings that table in, for example
     * through a join.
     */
    protected QueryBuilder<MailThread, String> buildThreadsByRepresentationQuery(String account) throws SQLException {
        QueryBuilder<MailThread, String> threadsQueryBuilder = getDao(MailThread.class).queryBuilder();
        String joinCondition = String.format("%s = %s.%s",
                "id",
                "mail_thread_representation",
                "mail_thread");
        threadsQueryBuilder.where().eq("account", account).and().raw(joinCondition);
        return threadsQueryBuilder;
    }

    protected QueryBuilder<MailThread, String> buildThreadsQuery(String account, Collection<String> threadIds) throws SQLException {
        QueryBuilder<MailThread, String> mailThreadsQueryBuilder = getDao(MailThread.class).queryBuilder();
        mailThreadsQueryBuilder.where().eq("account", account).and().in("_id", threadIds);
        return mailThreadsQueryBuilder;
    }

    /**
     * Single-bit shortcut for buildBitmaskExpression.
     */
    public static String bitmaskExpression(String field, int bit, boolean isSet) {
        Map<Integer, Boolean> bits = new HashMap<>();
        bits.put(bit, isSet);
        return buildBitmaskExpression(field, bits);
    }

    /**
     * Builds an SQL expression that clears the bits mapped to false and sets the bits mapped to
     * true. Example: {0: true, 2: false} gives set 1 and unset 4, so the result is "( flags & (~
     * 4) | 1 )". It is read left to right as the field with bit 2 cleared, then bit 0 set.
     */
    public static String buildBitmaskExpression(String field, Map<Integer, Boolean> bits) {
        int unset = 0, set = 0;
        for (Map.Entry<Integer, Boolean> entry : bits.entrySet()) {
            if (entry.getValue()) {
                // Java uses only the low five bits of a shift count, so bit 32 acts as bit 0, and
                // bit 31 sets the int's sign bit.
                set |= 1 << entry.getKey();
            } else {
                unset |= 1 << entry.getKey();
            }
        }
        return "( " + field + " & (~ " + unset + ") | " + set + " )";
    }

}
