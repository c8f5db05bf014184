/*
 * Supplies the manager of a folder's thread list, keyed by folder id. Every loader adds a pending
 * access check on its folder, so a folder that cannot be resolved yet passes. The cached read
 * takes the folder's threads from the cache. Refresh and get-more sync threads from the server and
 * then read representations from the database, and their counts come from the folder's stored
 * thread count. Refresh calls prefetchOnCheckNew after its sync and replaces the folder's cached
 * threads after its local read, while get-more announces the representation URI instead.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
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
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailThreadRepresentation;

/**
 * Makes the manager of the thread list of a folder: the threads come from the representations
 * cache, a refresh syncs the folder's threads with the server, then reads them from the database.
 */
public class ThreadsManagerFactory implements EntityManagerFactory<MailThreadRepresentation, Long> {

    private static final long serialVersionUID = -2407219535262130446L;

    @Override
    public EntityManager<MailThreadRepresentation, Long> create(CommonDataManager dataManager) {
        return new ThreadsManager(dataManager);
    }

    private static class ThreadsManager extends BaseEntityManager<MailThreadRepresentation, Long> {

        private final Context mContext;

        ThreadsManager(CommonDataManager dataManager) {
            super(dataManager);
            mContext = dataManager.getApplicationContext();
        }

        @Override
        public EntityManager.EntityLoader<List<MailThreadRepresentation>, ?> getFromCache(final Long folderId) {
            return new FromCacheLoader<Long, MailThreadRepresentation, FromCacheLoader<Long, MailThreadRepresentation, ?>>(mContext, getDataManager(), folderId) {
                @Override
                protected PendingAccessChecker addLoadAccessChecking(PendingAccessChecker pendingAccessChecker) {
                    return pendingAccessChecker.addPendingFolderAccessCheck(folderId);
                }

                @Override
                protected List<MailThreadRepresentation> loadInternal() {
                    // The limit goes to the cache call itself rather than being applied here.
                    return mManager.getCache().getFolderThreads(mQueryParam, mLimit);
                }
            };
        }

        @Override
        public EntityManager.EntityLoader<Void, ?> refresh(final Long folderId) {
            return new RefreshLoader<Long, MailThreadRepresentation>(mContext, getDataManager(), folderId) {
                @Override
                protected int countOfInternal() {
                    // Taken from the folder's own stored thread count, not from the cached list,
                    // and -1 when the folder cannot be found.
                    return getThreadsCount(mQueryParam);
                }

                @Override
                ResultCommand<?, ?, ?> createSyncCmd(LoadMailsParams<Long> params, RequestInitiator initiator) {
                    return PushFilterKey.from(mContext).withInitiator(initiator).createLoadThreadsCommand(params);
                }

                @Override
                DatabaseCommand2<LoadMailsParams<Long>, MailThreadRepresentation, Integer> createLocalCmd(LoadMailsParams<Long> params) {
                    return new LoadThreadRepresentations(mContext, params);
                }

                @Override
                void onSyncCompleted(LoadMailsParams<Long> params, Command<?, ?> command) {
                    getDataManager().prefetchOnCheckNew(params.getContainerId());
                }

                @Override
                <V> void onLocalCmdCompleted(LoadMailsParams<Long> params, V result) {
                    // The cached threads are replaced only when the local result is a response
                    // that did not fail; any other result leaves the cache unchanged.
                    if (result instanceof AsyncDbHandler.CommonResponse && !((AsyncDbHandler.CommonResponse<?, ?>) result).isFailed()) {
                        mManager.getCache().replaceFolderThreads(params.getContainerId(),
                                ((AsyncDbHandler.CommonResponse<?, ?>) result).getList());
                    }
                }

                @Override
                protected PendingAccessChecker addLoadAccessChecking(PendingAccessChecker pendingAccessChecker) {
                    // The same pending check as the cached read, on this loader's folder.
                    return pendingAccessChecker.addPendingFolderAccessCheck(mQueryParam);
                }
            };
        }

        @Override
        public EntityManager.EntityLoader<Void, ?> getMore(final Long folderId, int offset) {
            return new GetMoreLoader<Long, MailThreadRepresentation>(mContext, getDataManager(), folderId, offset) {
                @Override
                protected int countOfInternal() {
                    return getThreadsCount(mQueryParam);
                }

                @Override
                ResultCommand<?, ?, ?> createSyncCmd(LoadMailsParams<Long> params, RequestInitiator initiator) {
                    return PushFilterKey.from(mContext).withInitiator(initiator).createLoadThreadsCommand(params);
                }

                @Override
                DatabaseCommand2<LoadMailsParams<Long>, MailThreadRepresentation, Integer> createLocalCmd(LoadMailsParams<Long> params) {
                    return new LoadThreadRepresentations(mContext, params);
                }

                @Override
                void onSyncCompleted(LoadMailsParams<Long> params, Command<?, ?> command) {
                    // Get-more keeps the inherited local-result hook, so it does not replace the
                    // folder's cached threads itself.
                    getDataManager().notifyResourceChanged(MailThreadRepresentation.getContentUri(params.getAccount()));
                }

                @Override
                protected PendingAccessChecker addLoadAccessChecking(PendingAccessChecker pendingAccessChecker) {
                    return pendingAccessChecker.addPendingFolderAccessCheck(mQueryParam);
                }
            };
        }

        /**
         * -1 when the folder cannot be resolved.
         */
        private int getThreadsCount(Long folderId) {
            // The folder is looked up with a null first argument; when the data manager returns no
            // folder, the count is -1.
            MailBoxFolder folder = getDataManager().getFolder(null, folderId);
            return folder == null ? -1 : folder.getThreadsCount();
        }
    }

    /**
     * Reads a page of the thread representations of a folder of the account, newest first.
     */
    static class LoadThreadRepresentations extends DatabaseCommand2<LoadMailsParams<Long>, MailThreadRepresentation, Integer> {

        LoadThreadRepresentations(Context context, LoadMailsParams<Long> params) {
            super(context, MailThreadRepresentation.class, params);
        }

        @Override
        public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> request(Dao<MailThreadRepresentation, Integer> dao)
                throws SQLException {
            LoadMailsParams<Long> params = getParams();
            // The thread table serves only as a subquery that selects the ids of this account's
            // threads.
            Dao<MailThread, Integer> threadDao = getDao(MailThread.class);
            QueryBuilder<MailThread, Integer> threads = threadDao.queryBuilder().selectColumns(MailThread.COL_NAME_ID);
            threads.where().eq(MailThread.COL_NAME_ACCOUNT, params.getAccount());
            // Representations are ordered by COL_NAME_LAST, largest first.
            QueryBuilder<MailThreadRepresentation, Integer> builder = dao.queryBuilder()
                    .orderBy(MailThreadRepresentation.COL_NAME_LAST, false);
            // A limit of 0 or less reads every row and ignores the offset; for example, offset 50
            // and limit 25 read rows 50 to 74.
            if (params.getLimit() > 0) {
                builder.offset((long) params.getOffset()).limit((long) params.getLimit());
            }
            // Representation rows are filtered here by folder only, so the account filter applies
            // through the thread subquery: a row must point to a thread of the account.
            builder.where().eq(MailThreadRepresentation.COL_NAME_FOLDER_ID, params.getContainerId())
                    .and().in(MailThreadRepresentation.COL_NAME_THREAD, threads);
            return new AsyncDbHandler.CommonResponse<>(builder.query());
        }
    }
}
