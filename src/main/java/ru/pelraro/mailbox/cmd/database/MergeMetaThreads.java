/*
 * Stores a batch of meta threads for one account in two steps. First it deletes stored threads
 * outside the message id range worked out from the batch and the caller's bounds. Then it inserts
 * or updates each thread of the batch, matched by folder id and account. request keeps the DAO it
 * is given in a field that the helper methods read, so the helpers work only after request has set
 * it. The response carries the sum of deleted and written row counts.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;
import android.support.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.mailbox.content.RawId;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MergeMetaThreads", logLevel = Level.D)
public class MergeMetaThreads extends DatabaseCommand2<MergeMetaThreads.MetaThreadsParams,
        MetaThread, Integer> {

    private static final Log log = Log.getLog(MergeMetaThreads.class);

    private Dao<MetaThread, Integer> dao;

    public MergeMetaThreads(Context ctx, MetaThreadsParams params) {
        super(ctx, MetaThread.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MetaThread, Integer> request(
            Dao<MetaThread, Integer> dao) throws SQLException {

        // This must be set before the helpers run, because getDao returns this field.
        this.dao = dao;

        int removed = deleteOutdated();
        int updated = updateThreads();
        return new AsyncDbHandler.CommonResponse<>(removed + updated);
    }

    private int deleteOutdated() throws SQLException {
        int removed = 0;
        MessageIdRange range = getParams().getRange();
        // With no range, nothing is deleted. This happens when the batch is empty and a bound is
        // missing.
        if (range != null) {
            DeleteBuilder<MetaThread, Integer> deleteBuilder = getDao().deleteBuilder();
            Where<MetaThread, Integer> where = deleteBuilder.where();
            // Account type 0 deletes every meta thread of the account. For other types, a thread
            // is deleted only if its local last message id is non-empty and at most range.first,
            // or its server last message id is at most range.first, compared as strings in SQL.
            boolean isImapAccount = getParams().getAccountType() == 0;
            if (isImapAccount) {
                where.eq("account", getParams().getAccount());
            } else {
                where.and(where.eq("account", getParams()
                                .getAccount()),
                        where.or(where.le("local_last_message_id",
                                range.getFirst())
                                .and()
                                .ne("local_last_message_id",
                                        ""), where.le("server_last_message_id",
                                range.getFirst())));
            }
            removed = deleteBuilder.delete();
        }

        return removed;
    }

    private int updateThreads() throws SQLException {

        int updated = 0;
        // Each thread is matched by folder id within the account, and queryForFirst takes only the
        // first matching row.
        for (MetaThread thread : getParams().getThreads()) {
            PreparedQuery<MetaThread> query = getDao().queryBuilder()
                    .where()
                    .eq("folder_id", thread.getFolderId())
                    .and()
                    .eq("account", getParams().getAccount())
                    .prepare();
            updated += upsert(getDao(), thread, query);
        }
        log.d("Updated " + updated + " meta threads");
        return updated;
    }

    private <T extends RawId<ID>, ID> int upsert(Dao<T, ID> dao, T item, PreparedQuery<T> query)
            throws SQLException {
        // No match creates a new row. A match is updated in place by reusing its id.
        RawId<ID> existing = dao.queryForFirst(query);
        return existing == null ? dao.create(item)
                : update(dao, item, existing);
    }

    private <T extends RawId<ID>, ID> int update(Dao<T, ID> dao, T item, RawId<ID> existing)
            throws SQLException {
        // The incoming item takes the existing row's id, so dao.update overwrites that row instead
        // of adding another.
        item.setGeneratedId(dao.extractId((T) existing));
        return dao.update(item);
    }

    private Dao<MetaThread, Integer> getDao() {
        return dao;
    }

    /**
     * The range is computed once, when the object is built, from the threads and the optional
     * bounds.
     */
    public static class MetaThreadsParams {

        private final List<MetaThread> threads;
        private final String account;
        private final int accountType;
        @Nullable
        private final MessageIdRange range;

        public MetaThreadsParams(List<MetaThread> threads, String account,
                                 @Nullable String firstId, @Nullable String lastId, int type) {
            this.threads = threads;
            this.account = account;
            accountType = type;
            range = new RangeCalculator(threads, firstId, lastId).calculate();
        }

        public int getAccountType() {
            return accountType;
        }

        @Nullable
        public MessageIdRange getRange() {
            return range;
        }

        public String getAccount() {
            return account;
        }

        public List<MetaThread> getThreads() {
            return threads;
        }
    }

    private static class MessageIdRange {

        private String first;
        private String last;

        public MessageIdRange(String first, String last) {
            this.first = first;
            this.last = last;
        }

        public String getFirst() {
            return first;
        }
    }

    /**
     * firstId becomes the upper bound and lastId the lower bound. The threads are read in list
     * order: the first thread's last message id is the upper end and the last thread's is the
     * lower end.
     */
    private static class RangeCalculator {

        private final List<MetaThread> threads;
        private final String upperBound;
        private final String lowerBound;

        public RangeCalculator(List<MetaThread> threads,
                               String firstId, String lastId) {
            this.threads = threads;
            upperBound = firstId;
            lowerBound = lastId;
        }

        @Nullable
        public MessageIdRange calculate() {
            // Empty batch: use the caller's bounds, or null if either is missing. Batch with a
            // missing bound: use the first and last thread ids. Otherwise: merge the thread ids
            // with the bounds.
            return threads.isEmpty() ? fallbackRange()
                    : hasMissingBound() ? fromThreads() : mergedRange();
        }

        @Nullable
        private MessageIdRange fallbackRange() {
            return hasMissingBound() ? null
                    : new MessageIdRange(upperBound, lowerBound);
        }

        private MessageIdRange fromThreads() {
            return new MessageIdRange(firstThreadId(), lastThreadId());
        }

        private MessageIdRange mergedRange() {
            // Widens the range by string comparison. upper is the larger of the first thread id
            // and upperBound, and lower is the smaller of the last thread id and lowerBound. For
            // example, thread ids "m" to "c" with bounds "k" to "e" give the range "m" to "c".
            String upper = firstThreadId().compareTo(upperBound) > 0
                    ? firstThreadId() : upperBound;
            String lower = lastThreadId().compareTo(lowerBound) < 0
                    ? lastThreadId() : lowerBound;
            return new MessageIdRange(upper, lower);
        }

        private boolean hasMissingBound() {
            return upperBound == null || lowerBound == null;
        }

        private String firstThreadId() {
            return threads.get(0).getLastMessageId();
        }

        private String lastThreadId() {
            return threads.get(threads.size() - 1).getLastMessageId();
        }
    }
}
