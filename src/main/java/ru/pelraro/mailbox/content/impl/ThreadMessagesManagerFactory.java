/*
 * Supplies the manager of one thread's messages, keyed by thread id. Cached reads filter the
 * headers cache by thread. The refresh and get-more loaders share one sync command and one local
 * command. The sync reloads the current folder from the server over enough rows to cover the
 * requested page, and the local command reads the thread's messages from the database. After a
 * sync, the account's message content URI is announced as changed.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.PushFilterKey;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.ResultCommand;
import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.EntityManager;
import ru.pelraro.mailbox.content.EntityManagerFactory;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * Makes the manager of the messages of one thread: they come from the headers cache, a refresh
 * syncs the messages of the current folder with the server, then reads the thread's messages from
 * the database.
 */
public class ThreadMessagesManagerFactory implements EntityManagerFactory<MailMessage, String> {

    private static final long serialVersionUID = 3379716393213154082L;

    @Override
    public EntityManager<MailMessage, String> create(CommonDataManager dataManager) {
        return new ThreadMessagesManager(dataManager);
    }

    private static class ThreadMessagesManager extends BaseEntityManager<MailMessage, String> {

        /**
         * The data manager's application context, passed to every loader and database command this
         * manager builds.
         */
        private final Context mContext;

        ThreadMessagesManager(CommonDataManager dataManager) {
            super(dataManager);
            mContext = dataManager.getApplicationContext();
        }

        @Override
        public EntityManager.EntityLoader<List<MailMessage>, ?> getFromCache(String threadId) {
            return new FromCacheLoader<String, MailMessage, FromCacheLoader<String, MailMessage, ?>>(mContext, getDataManager(), threadId) {
                @Override
                protected List<MailMessage> loadInternal() {
                    // The whole thread is fetched from the headers cache before the limit is
                    // applied.
                    List<MailMessage> messages = mManager.getCache().getMailHeadersCache().getAllInThread(mQueryParam);
                    // A limit of 0 or less, or one not smaller than the count, keeps every
                    // message; for example, limit 20 on 35 messages keeps the first 20. The result
                    // is always a new ArrayList, never a view of the cache's list.
                    return new ArrayList<>(mLimit > 0 && mLimit < messages.size() ? messages.subList(0, mLimit) : messages);
                }
            };
        }

        @Override
        public EntityManager.EntityLoader<Void, ?> refresh(String threadId) {
            return new RefreshLoader<String, MailMessage>(mContext, getDataManager(), threadId) {
                @Override
                protected int countOfInternal() {
                    // Counts the thread's messages currently in the headers cache, whatever the
                    // limit.
                    return mManager.getCache().getMailHeadersCache().getAllInThread(mQueryParam).size();
                }

                @Override
                ResultCommand<?, ?, ?> createSyncCmd(LoadMailsParams<String> params, RequestInitiator initiator) {
                    // Refresh and get-more build the same folder sync; only the page in params
                    // differs.
                    return createThreadsSync(params, initiator);
                }

                @Override
                DatabaseCommand2<LoadMailsParams<String>, MailMessage, Integer> createLocalCmd(LoadMailsParams<String> params) {
                    return new LoadThreadMessages(mContext, params);
                }

                @Override
                void onSyncCompleted(LoadMailsParams<String> params, Command<?, ?> command) {
                    // Only the account's message URI is announced, whichever thread was loaded.
                    getDataManager().notifyResourceChanged(MailMessage.getContentUri(params.getAccount()));
                }
            };
        }

        @Override
        public EntityManager.EntityLoader<Void, ?> getMore(String threadId, int offset) {
            return new GetMoreLoader<String, MailMessage>(mContext, getDataManager(), threadId, offset) {
                @Override
                protected int countOfInternal() {
                    return mManager.getCache().getMailHeadersCache().getAllInThread(mQueryParam).size();
                }

                @Override
                ResultCommand<?, ?, ?> createSyncCmd(LoadMailsParams<String> params, RequestInitiator initiator) {
                    return createThreadsSync(params, initiator);
                }

                @Override
                DatabaseCommand2<LoadMailsParams<String>, MailMessage, Integer> createLocalCmd(LoadMailsParams<String> params) {
                    return new LoadThreadMessages(mContext, params);
                }

                @Override
                void onSyncCompleted(LoadMailsParams<String> params, Command<?, ?> command) {
                    getDataManager().notifyResourceChanged(MailMessage.getContentUri(params.getAccount()));
                }
            };
        }

        /**
         * The messages of the folder the thread is shown from come from the server with their
         * thread ids (the thread list itself carries none).
         */
        private ResultCommand<?, ?, ?> createThreadsSync(LoadMailsParams<String> params, RequestInitiator initiator) {
            // The folder is read from its top to the end of the requested thread page; for
            // example, offset 40 and limit 20 load folder rows 0 to 59. The folder is the data
            // manager's current one at the moment the command is built.
            LoadMailsParams<Long> folderParams = new LoadMailsParams<>(params.getMailboxContext(),
                    getDataManager().getCurrentFolderId(), 0, params.getOffset() + params.getLimit());
            // The initiator the loader supplies is passed on to the command built from the push
            // filter key.
            return PushFilterKey.from(mContext).withInitiator(initiator).createLoadMailsCommand(folderParams);
        }
    }

    /**
     * Reads a page of the messages of a thread of the account, newest first.
     */
    static class LoadThreadMessages extends DatabaseCommand2<LoadMailsParams<String>, MailMessage, Integer> {

        LoadThreadMessages(Context context, LoadMailsParams<String> params) {
            super(context, MailMessage.class, params);
        }

        @Override
        public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
            LoadMailsParams<String> params = getParams();
            // Ordering is by _ID alone, highest first.
            QueryBuilder<MailMessage, Integer> builder = dao.queryBuilder().orderBy(MailMessage._ID, false);
            // A limit of 0 or less turns paging off and returns every message of the thread; the
            // offset is then ignored too.
            if (params.getLimit() > 0) {
                builder.offset((long) params.getOffset()).limit((long) params.getLimit());
            }
            // Both the account and the thread id must match, so messages of other accounts that
            // carry the same thread id are left out.
            builder.where().eq(MailMessage.COL_NAME_ACCOUNT, params.getAccount())
                    .and().eq(MailMessage.COL_NAME_THREAD_ID, params.getContainerId());
            return new AsyncDbHandler.CommonResponse<>(builder.query());
        }
    }
}
