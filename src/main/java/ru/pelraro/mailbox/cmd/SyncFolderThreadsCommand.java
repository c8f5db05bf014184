/*
 * Syncs one page of a folder's thread list. The account's transport makes the load request, and
 * the ThreadsResult it yields supplies the page's items. MergeThreadsPage writes the page in one
 * transaction: it turns stand-alone mails into one-message threads and saves threads and
 * representations, keeping those with local changes. It then stores the mails and deletes
 * unchanged folder representations inside the page's range that the page no longer holds. Last, it
 * merges meta threads and returns the total count of changed rows.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.cmd.database.MergeMetaThreads;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.server.ThreadsResult;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MetaThread;

/**
 * Sync of one page of a folder's thread list: the threads with their representations, the mails
 * that stand alone and the meta threads the server sent are stored; representations of the folder
 * that fell out of the page's range are removed unless they carry local changes.
 */
public class SyncFolderThreadsCommand extends SyncMailItemsCommand<MailThread, Long, MailBoxFolder> {

    public SyncFolderThreadsCommand(Context context, LoadMailsParams<Long> loadParams, RequestInitiator requestInitiator) {
        super(context, loadParams, requestInitiator);
    }

    @Override
    protected Command<?, ?> createRequestCommand() {
        return getMailboxContext().getTransport().createLoadThreadsRequestCommand(getContext(), getLoadParams(), getRequestInitiator());
    }

    @Override
    protected Command<?, ?> createMergeCommand(Object data) {
        // The data is the request's result and must be a ThreadsResult. It is paired with the load
        // params so the merge knows the account, folder and offset.
        return new MergeThreadsPage(getContext(), new ThreadsPage(getLoadParams(), (ThreadsResult) data));
    }

    @Override
    protected List<MailThread> getItems(Object data) {
        // Only the threads count as the page's items; stand-alone mails of the result are not part
        // of the OK result's list.
        return ((ThreadsResult) data).getThreads();
    }

    /**
     * Carries the load params and the server result together as the merge command's single params
     * object.
     */
    static class ThreadsPage {
        final LoadMailsParams<Long> mLoadParams;
        final ThreadsResult mResult;

        ThreadsPage(LoadMailsParams<Long> loadParams, ThreadsResult result) {
            mLoadParams = loadParams;
            mResult = result;
        }
    }

    static class MergeThreadsPage extends DatabaseCommand2<ThreadsPage, MailThread, Integer> {

        MergeThreadsPage(Context context, ThreadsPage page) {
            super(context, MailThread.class, page);
        }

        @Override
        public AsyncDbHandler.CommonResponse<MailThread, Integer> request(final Dao<MailThread, Integer> dao) throws SQLException {
            // The whole merge runs in one transaction on the thread DAO's connection source, so an
            // exception at any step rolls back every write of the page.
            int count = TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return merge(dao);
                }
            });
            return new AsyncDbHandler.CommonResponse<>(count);
        }

        private int merge(Dao<MailThread, Integer> threadDao) throws SQLException {
            LoadMailsParams<Long> params = getParams().mLoadParams;
            ThreadsResult result = getParams().mResult;
            String account = params.getAccount();
            long folderId = params.getContainerId();
            Dao<MailThreadRepresentation, Integer> representationDao = getDao(MailThreadRepresentation.class);
            Set<Integer> kept = new HashSet<>();
            List<String> lastIds = new ArrayList<>();
            int count = 0;
            List<MailThread> threads = new ArrayList<>(result.getThreads());
            if (result.getMessages() != null) {
                for (MailMessage message : result.getMessages()) {
                    threads.add(threadOf(message, folderId));
                }
            }
            for (MailThread thread : threads) {
                thread.setAccountName(account);
                // Threads are matched by server thread id within the account. Copying the stored
                // row's generated id makes createOrUpdate update that row instead of inserting a
                // second one.
                MailThread stored = threadDao.queryBuilder().where().eq(MailThread.COL_NAME_THREAD_ID, thread.getId())
                        .and().eq(MailThread.COL_NAME_ACCOUNT, account).queryForFirst();
                if (stored != null) {
                    thread.setGeneratedId(stored.getGeneratedId());
                }
                count += threadDao.createOrUpdate(thread).getNumLinesChanged();
                List<MailThreadRepresentation> representations = thread.getMailThreadRepresentations();
                if (representations == null) {
                    continue;
                }
                for (MailThreadRepresentation representation : representations) {
                    representation.setMailThread(thread);
                    // A representation is looked up by the thread's generated id, known by now
                    // from the stored row or from creating the thread, and by its folder;
                    // queryForFirst takes the first match.
                    MailThreadRepresentation existing = representationDao.queryBuilder().where()
                            .eq(MailThreadRepresentation.COL_NAME_THREAD, thread.getGeneratedId())
                            .and().eq(MailThreadRepresentation.COL_NAME_FOLDER_ID, representation.getFolderId())
                            .queryForFirst();
                    MailThreadRepresentation saved = representation;
                    // A new representation is created. One without local changes is overwritten
                    // with the server's, reusing its id. One with changes is left as stored, and
                    // that stored row is what counts as kept.
                    if (existing == null) {
                        count += representationDao.create(representation);
                    } else if (existing.getChanges() == 0) {
                        representation.setId(existing.getId());
                        count += representationDao.update(representation);
                    } else {
                        saved = existing;
                    }
                    // Only representations in the synced folder mark the page's range; those a
                    // thread has in other folders are saved but never removed by this page.
                    if (saved.getFolderId() == folderId) {
                        kept.add(saved.getId());
                        lastIds.add(saved.getLastMessageId());
                    }
                }
            }
            count += storeMessages(result.getMessages(), account, folderId);
            // firstPage means offset 0, and lastPage means the page reaches the total. For
            // example, offset 60 with 40 threads, 20 mails and a total of 110 gives 120 >= 110, so
            // the page is the last.
            count += removeStale(representationDao, account, folderId, kept, lastIds, params.getOffset() == 0,
                    params.getOffset() + result.getThreads().size() + result.getMessages().size() >= result.getTotalCount());
            List<MetaThread> metaThreads = result.getMetaThreads();
            // Meta threads go through MergeMetaThreads' request on the MetaThread DAO, called
            // directly rather than submitted as a command, and its changed count is added.
            if (metaThreads != null && !metaThreads.isEmpty()) {
                Dao<MetaThread, Integer> metaDao = getDao(MetaThread.class);
                count += new MergeMetaThreads(getContext(), new MergeMetaThreads.MetaThreadsParams(metaThreads, account, null, null, 1))
                        .request(metaDao).getCount();
            }
            return count;
        }

        /**
         * A mail that stands alone is a thread of one message: the folder's thread list shows it
         * through a representation made from the mail.
         */
        private static MailThread threadOf(MailMessage message, long folderId) {
            MailThread thread = new MailThread();
            // A mail without a thread id uses its own id as the thread id.
            thread.setId(message.getMailThreadId() != null ? message.getMailThreadId() : message.getId());
            thread.setMessagesCount(1);
            thread.setPriority(message.getPriority());
            MailThreadRepresentation representation = new MailThreadRepresentation(thread);
            representation.setFolderId(folderId);
            representation.setLastMessageId(message.getId());
            representation.setSubject(message.getSubject());
            representation.setSnippet(message.getSnippet());
            representation.setDate(message.getDate());
            representation.setFrom(message.getFrom());
            representation.setTo(message.getTo());
            representation.setUnread(message.isUnread());
            representation.setFlagged(message.isFlagged());
            representation.setReplied(message.isReplied());
            representation.setForwarded(message.isForwarded());
            representation.setHasAttach(message.hasAttach());
            representation.setMessagesCount(1);
            // The counters are those of a thread holding just this mail: one message, with one
            // unread or flagged only if the mail is.
            representation.setUnreadCount(message.isUnread() ? 1 : 0);
            representation.setFlaggedCount(message.isFlagged() ? 1 : 0);
            representation.setTransactionCategory(message.getTransactionCategory());
            List<MailThreadRepresentation> representations = new ArrayList<>();
            representations.add(representation);
            thread.setMailThreadRepresentations(representations);
            return thread;
        }

        /**
         * Mails that form a thread of their own; a stored mail with local changes keeps its row.
         */
        private int storeMessages(List<MailMessage> messages, String account, long folderId) throws SQLException {
            if (messages == null) {
                return 0;
            }
            Dao<MailMessage, Integer> messageDao = getDao(MailMessage.class);
            int count = 0;
            for (MailMessage message : messages) {
                message.setAccountName(account);
                message.setFolderId(folderId);
                // Mails are matched by id within the account. One with a nonzero local changes
                // bitmask is skipped entirely and adds nothing to the count. Otherwise the stored
                // generated id and content flag are carried over, so the update keeps the stored
                // content state.
                MailMessage stored = messageDao.queryBuilder().where().eq("_id", message.getId())
                        .and().eq(MailMessage.COL_NAME_ACCOUNT, account).queryForFirst();
                if (stored == null) {
                    count += messageDao.create(message);
                } else if (stored.getLocalChangesBitmask() == 0) {
                    message.setGeneratedId(stored.getGeneratedId());
                    message.setHasContent(stored.hasContent());
                    count += messageDao.update(message);
                }
            }
            return count;
        }

        /**
         * Removes the folder's representations the page no longer holds: those between the page's
         * newest and oldest entry, above it on the first page, and below it on the last one.
         */
        private int removeStale(Dao<MailThreadRepresentation, Integer> representationDao, String account, long folderId,
                                Set<Integer> kept, List<String> lastIds, boolean firstPage, boolean lastPage) throws SQLException {
            // Newest and oldest are the greatest and least last-message ids by string order,
            // skipping nulls. For example, 0050, 0042 and 0047 give 0050 and 0042; by string
            // order, 9 sorts after 10.
            String newest = null;
            String oldest = null;
            for (String id : lastIds) {
                if (id == null) {
                    continue;
                }
                newest = newest == null || id.compareTo(newest) > 0 ? id : newest;
                oldest = oldest == null || id.compareTo(oldest) < 0 ? id : oldest;
            }
            // Without any id the range is unknown, so nothing is removed. The exception is a page
            // that is both first and last: then every unchanged representation of the folder
            // outside kept is stale.
            if (newest == null && !(firstPage && lastPage)) {
                return 0;
            }
            QueryBuilder<MailThread, Integer> accountThreads = getDao(MailThread.class).queryBuilder();
            // The subquery limits removal to the account's threads, so representations of other
            // accounts under the same folder id are left alone.
            accountThreads.selectColumns(MailThread.COL_NAME_ID).where().eq(MailThread.COL_NAME_ACCOUNT, account);
            QueryBuilder<MailThreadRepresentation, Integer> query = representationDao.queryBuilder();
            Where<MailThreadRepresentation, Integer> where = query.where();
            where.eq(MailThreadRepresentation.COL_NAME_FOLDER_ID, folderId)
                    .and().eq(MailThreadRepresentation.COL_NAME_CHANGES, 0)
                    .and().in(MailThreadRepresentation.COL_NAME_THREAD, accountThreads);
            // With nothing kept, every matching representation is a candidate for removal.
            if (!kept.isEmpty()) {
                where.and().notIn(MailThreadRepresentation._ID, kept);
            }
            // The first page has no upper bound, so anything newer than its newest entry also
            // goes, and the last page has no lower bound, so anything older goes. A middle page
            // removes only what lies between oldest and newest, inclusive.
            if (newest != null) {
                if (!firstPage) {
                    where.and().le(MailThreadRepresentation.COL_NAME_LAST, newest);
                }
                if (!lastPage) {
                    where.and().ge(MailThreadRepresentation.COL_NAME_LAST, oldest);
                }
            }
            List<MailThreadRepresentation> stale = query.query();
            // Deletes only when something matched and returns the number of rows removed.
            return stale.isEmpty() ? 0 : representationDao.delete(stale);
        }
    }
}
