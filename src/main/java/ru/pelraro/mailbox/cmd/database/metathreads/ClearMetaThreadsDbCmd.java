/*
 * Clears the listed folders through the base mass operation. It sets mFolder on their messages to
 * 500002 and zeroes the counters on meta-threads, folders and thread representations. It also
 * writes each folder's move_time from the snapshot dates. Before the representation counters are
 * zeroed, it sums each thread's messages_count over the matching representations and subtracts
 * that sum from the MailThread length.
 */
package ru.pelraro.mailbox.cmd.database.metathreads;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MetaThread;

public class ClearMetaThreadsDbCmd extends BaseMetaThreadsMassOperationDbCmd {
    public ClearMetaThreadsDbCmd(Context context, ThreadSnapshot params) {
        super(context, params);
    }

    @Override
    protected void applyMessageFlags(UpdateBuilder<MailMessage, Integer> updateBuilder) throws SQLException {
        // The base class runs this after the per-folder changes step, which still finds these
        // messages by their old folder value.
        updateBuilder.updateColumnValue("mFolder", 500002L);
    }

    @Override
    protected void applyMetaThreadCounters(UpdateBuilder<MetaThread, Integer> updateBuilder) throws SQLException {
        updateBuilder.updateColumnValue("messages_count", 0);
    }

    @Override
    protected void setFolderChangeTime(UpdateBuilder<MailBoxFolder, Long> updateBuilder, long time) throws SQLException {
        updateBuilder.updateColumnValue("move_time", time);
    }

    @Override
    protected void applyMessageChanges(UpdateBuilder<MailMessage, Integer> updateBuilder) throws SQLException {
        // Keys 4 with true, and 2 and 8 with false, go to buildBitmaskExpression. Its result is
        // applied as an SQL expression over each row's current changes value.
        Map<Integer, Boolean> mask = new HashMap<Integer, Boolean>();
        mask.put(4, true);
        mask.put(2, false);
        mask.put(8, false);
        updateBuilder.updateColumnExpression("changes", buildBitmaskExpression("changes", mask));
    }

    @Override
    protected void applyFolderCounters(UpdateBuilder<MailBoxFolder, Integer> builder) throws SQLException {
        builder.updateColumnValue("msg_count", 0);
        builder.updateColumnValue("unread_count", 0);
        // Both timestamps are set to 1, the same value MarkAsReadMetaThreadDbCmd writes.
        builder.updateColumnValue("messages_last_modified", 1);
        builder.updateColumnValue("threads_last_modified", 1);
    }

    @Override
    protected void applyThreadCounters(UpdateBuilder<MailThreadRepresentation, Integer> builder) throws SQLException {
        builder.updateColumnValue("length_unread", 0);
        builder.updateColumnValue("messages_count", 0);
    }

    @Override
    protected void updateThreadRepresentations() throws SQLException {
        // Must come before super, which sets messages_count on these representations to 0. If
        // swapped, every subtraction would be 0 and the lengths would stay unchanged.
        updateThreadLengths();
        super.updateThreadRepresentations();
    }

    // Subtracts the cleared messages from each affected thread's length.
    protected void updateThreadLengths() throws SQLException {
        ThreadCounts counts = collectThreadCounts();
        for (String id : counts.getThreadIds()) {
            Dao<MailThread, Integer> dao = getDaoFor(MailThread.class);
            UpdateBuilder<MailThread, Integer> builder = dao.updateBuilder();
            builder.where().eq("_id", id).and().eq("account", getParams().getAccount());
            // Example: thread "t1" has representations in two listed folders with messages_count 3
            // and 2. It collects 5, so its length becomes length - 5.
            builder.updateColumnExpression("length", "length - " + counts.getCount(id));
            builder.update();
        }
    }

    private ThreadCounts collectThreadCounts() throws SQLException {
        ThreadCounts counts = new ThreadCounts();
        Dao<MailThreadRepresentation, Integer> mailMessageDao = getDaoFor(MailThreadRepresentation.class);
        QueryBuilder<MailThreadRepresentation, Integer> queryBuilder = mailMessageDao.queryBuilder();
        // Uses the same filter as the later zeroing UPDATE, so the sums cover exactly the rows
        // about to be reset.
        filterThreadRepresentations(queryBuilder);
        CloseableIterator<MailThreadRepresentation> iterator = queryBuilder.iterator();
        while (iterator.hasNext()) {
            counts.accumulate(iterator.next());
        }
        return counts;
    }

    /**
     * Sums messages_count per thread id across representations.
     */
    private static class ThreadCounts {
        HashMap<String, Integer> counts = new HashMap<String, Integer>();

        public void accumulate(MailThreadRepresentation representation) {
            String threadId = representation.getMailThreadId();
            Integer threadCount = getCount(threadId);
            counts.put(threadId, threadCount + representation.getMessagesCount());
        }

        /**
         * Inserts 0 for an unseen id as a side effect. accumulate relies on this to start each
         * thread's sum at 0.
         */
        public Integer getCount(String threadId) {
            if (!counts.containsKey(threadId)) {
                counts.put(threadId, 0);
            }
            return counts.get(threadId);
        }

        /**
         * Returns the map's live key set, which includes every id passed to getCount.
         */
        public Set<String> getThreadIds() {
            return counts.keySet();
        }
    }
}
