/*
 * Keeps one cache per kind of entity for a mailbox context and batches their change notifications.
 * Each bulk update locks notification on all four caches, edits them, and unlocks them in a
 * finally block. putAll routes database items to a cache by their type. The replace methods first
 * drop cached entries missing from a fresh result and then put that result. reload reads the
 * account's cached rows again through the request arbiter and applies them on the main thread. The
 * message and thread caches carry index holders, which must follow every put and every remove.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;
import android.provider.BaseColumns;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.mailbox.arbiter.DoneListener;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.mailbox.content.cache.CacheIndexField;
import ru.pelraro.mailbox.content.cache.FoldersCache;
import ru.pelraro.mailbox.content.cache.IndexHolder;
import ru.pelraro.mailbox.content.cache.IndexQuery;
import ru.pelraro.mailbox.content.cache.MailMessageCacheMap;
import ru.pelraro.mailbox.content.cache.MailThreadRepresentationCache;
import ru.pelraro.mailbox.content.cache.MetaThreadsCache;
import ru.pelraro.utils.datastructures.NaturalOrderComparator;

/**
 * The in-memory caches the screens read: folders, message headers, thread representations and
 * meta threads of the accounts, for the data manager's active mailbox context.
 */
public class MailboxCache {

    /**
     * Its profile is read on each call, so the account that is active at call time decides which
     * entries a query or replace touches.
     */
    private final MailboxContext mContext;
    private final FoldersCache mFoldersCache;
    private final MailMessageCacheMap mMailHeadersCache;
    private final MailThreadRepresentationCache mThreadRepresentationsCache;
    private final MetaThreadsCache mMetaThreadsCache;

    public MailboxCache(MailboxContext context, ResourceObservable observable) {
        mContext = context;
        mFoldersCache = new FoldersCache(context, observable);
        // The headers cache is given the folders cache, so the folders cache must be built first.
        mMailHeadersCache = new MailMessageCacheMap(context, observable, mFoldersCache);
        mThreadRepresentationsCache = new MailThreadRepresentationCache(context, observable);
        mMetaThreadsCache = new MetaThreadsCache(context, observable);
    }

    public FoldersCache getFoldersCache() {
        return mFoldersCache;
    }

    public MailMessageCacheMap getMailHeadersCache() {
        return mMailHeadersCache;
    }

    public MailThreadRepresentationCache getThreadRepresentationsCache() {
        return mThreadRepresentationsCache;
    }

    public MetaThreadsCache getMetaThreadsCache() {
        return mMetaThreadsCache;
    }

    /**
     * Puts items read from the database into the cache of their kind, replacing the cached copy of
     * an item already there; the caches announce the change once. The indexes of the message and
     * thread caches follow. Call it on the main thread.
     */
    public void putAll(Collection<?> items) {
        // The lock is taken even when items is empty, and the finally block always releases it.
        lockNotification();
        try {
            // Items of any other type are skipped, so a mixed collection can be passed as it is.
            for (Object item : items) {
                if (item instanceof MailMessage) {
                    // putIndexed removes the old object's index record before the new object is
                    // indexed.
                    putIndexed(mMailHeadersCache, mMailHeadersCache.getIndexHolder(), ((MailMessage) item).getGeneratedId(), (MailMessage) item);
                } else if (item instanceof MailBoxFolder) {
                    MailBoxFolder folder = (MailBoxFolder) item;
                    // Folders and meta threads have no index holder here, so a plain put or update
                    // is enough.
                    putOrUpdate(mFoldersCache, folder.getGeneratedId(), folder);
                } else if (item instanceof MailThreadRepresentation) {
                    MailThreadRepresentation representation = (MailThreadRepresentation) item;
                    putIndexed(mThreadRepresentationsCache, mThreadRepresentationsCache.getIndexHolder(),
                            representation.getGeneratedId(), representation);
                } else if (item instanceof MetaThread) {
                    MetaThread metaThread = (MetaThread) item;
                    putOrUpdate(mMetaThreadsCache, metaThread.getGeneratedId(), metaThread);
                }
            }
        } finally {
            unLockNotification();
        }
    }

    /**
     * Makes the cached messages of a folder of the active account the given ones (a fresh read of
     * the folder's first page): cached messages of the folder missing from them are dropped.
     */
    public void replaceFolderMessages(long folderId, Collection<?> items) {
        // Generated ids of the fresh messages. Items of other types add nothing to this set but
        // still go to putAll below.
        Set<Integer> kept = new HashSet<>();
        for (Object item : items) {
            if (item instanceof MailMessage) {
                kept.add(((MailMessage) item).getGeneratedId());
            }
        }
        lockNotification();
        try {
            // The list is copied first because entries are removed from the cache inside the loop.
            for (MailMessage cached : new ArrayList<>(mMailHeadersCache.getAll(folderId))) {
                if (!kept.contains(cached.getGeneratedId())) {
                    // The index record is removed before the cache entry, while the cached object
                    // is still at hand.
                    mMailHeadersCache.getIndexHolder().remove(cached);
                    mMailHeadersCache.remove(cached.getGeneratedId());
                }
            }
            // putAll takes the lock again inside this one, and this method's own unlock runs after
            // it.
            putAll(items);
        } finally {
            unLockNotification();
        }
    }

    /**
     * Makes the cached thread representations of a folder of the active account the given ones.
     */
    public void replaceFolderThreads(long folderId, Collection<?> items) {
        Set<Integer> kept = new HashSet<>();
        for (Object item : items) {
            if (item instanceof MailThreadRepresentation) {
                kept.add(((MailThreadRepresentation) item).getGeneratedId());
            }
        }
        lockNotification();
        try {
            // getFolderThreads returns a new ArrayList, so removing from the cache does not
            // disturb this loop.
            for (MailThreadRepresentation cached : getFolderThreads(folderId, 0)) {
                if (!kept.contains(cached.getGeneratedId())) {
                    mThreadRepresentationsCache.getIndexHolder().remove(cached);
                    mThreadRepresentationsCache.remove(cached.getGeneratedId());
                }
            }
            putAll(items);
        } finally {
            unLockNotification();
        }
    }

    /**
     * The cached thread representations of a folder of the active account, newest first; a limit
     * of 0 or less means all.
     */
    public List<MailThreadRepresentation> getFolderThreads(long folderId, int limit) {
        MailboxProfile profile = mContext.getProfile();
        // With no profile there is no active account, and the result is an empty list, never null.
        if (profile == null) {
            return new ArrayList<>();
        }
        // Entries must match both the account login and the folder id; they are then sorted with
        // the natural order comparator and cut to limit.
        return new ArrayList<>(mThreadRepresentationsCache.query(new IndexQuery.Builder(CacheIndexField.ACCOUNT, profile.getLogin())
                .and(CacheIndexField.FOLDER, folderId)
                .orderBy(new NaturalOrderComparator<MailThreadRepresentation>())
                .limit(limit)
                .build()));
    }

    /**
     * Makes the cached meta threads of the active account the given ones.
     */
    public void replaceMetaThreads(Collection<MetaThread> metaThreads) {
        // With no profile nothing is removed or put, whereas putAll runs without a profile.
        if (mContext.getProfile() == null) {
            return;
        }
        Set<Integer> kept = new HashSet<>();
        for (MetaThread metaThread : metaThreads) {
            kept.add(metaThread.getGeneratedId());
        }
        lockNotification();
        try {
            // The entries are copied before the loop because some are removed during it; this
            // cache has no index to update.
            for (MetaThread cached : new ArrayList<>(mMetaThreadsCache.getAll())) {
                if (!kept.contains(cached.getGeneratedId())) {
                    mMetaThreadsCache.remove(cached.getGeneratedId());
                }
            }
            putAll(metaThreads);
        } finally {
            unLockNotification();
        }
    }

    /**
     * Reads the cached messages and thread representations of the active account again from the
     * database, where an operation changed or its undo restored them (the caches see no database
     * writes), and puts them back; rows no longer there leave the caches.
     */
    public void reload(Context context) {
        MailboxProfile profile = mContext.getProfile();
        if (profile == null) {
            return;
        }
        // The query has only the account field, so every cached entry of the account matches in
        // both caches.
        IndexQuery accountQuery = new IndexQuery.Builder(CacheIndexField.ACCOUNT, profile.getLogin()).build();
        // These snapshots are taken on the calling thread. The callback compares the database rows
        // with these lists, not with the cache as it stands when the answer arrives.
        final List<MailMessage> messages = new ArrayList<>(mMailHeadersCache.query(accountQuery));
        final List<MailThreadRepresentation> threads = new ArrayList<>(mThreadRepresentationsCache.query(accountQuery));
        // The database read runs through the request arbiter, and onDone is delivered on the main
        // thread, where the caches are changed.
        new ReloadRows(context, messages, threads).execute(RequestArbiter.fromContext(context))
                .observe(CommandExecutors.mainThread(), new DoneListener<AsyncDbHandler.CommonResponse<MailMessage, Integer>>() {
                    @Override
                    public void onDone(AsyncDbHandler.CommonResponse<MailMessage, Integer> response) {
                        // A null or failed response leaves the caches untouched.
                        if (response != null && !response.isFailed()) {
                            replace(messages, threads, response.getList(), (List<?>) response.getObj());
                        }
                    }
                });
    }

    private void replace(List<MailMessage> oldMessages, List<MailThreadRepresentation> oldThreads,
                         List<MailMessage> messages, List<?> threads) {
        // Old entries are mapped by id so each message read again can take the author of its
        // cached copy.
        Map<Integer, MailMessage> cachedMessages = new HashMap<>();
        for (MailMessage cached : oldMessages) {
            cachedMessages.put(cached.getGeneratedId(), cached);
        }
        Set<Integer> keptMessages = new HashSet<>();
        for (MailMessage message : messages) {
            keptMessages.add(message.getGeneratedId());
            // The database keeps no search hits: a row read again stays a hit of the search that
            // brought it.
            message.setAuthor(cachedMessages.get(message.getGeneratedId()).getAuthor());
        }
        Set<Integer> keptThreads = new HashSet<>();
        // The thread list arrives untyped through the response object, and each element is cast to
        // a thread representation, as ReloadRows builds it.
        for (Object thread : threads) {
            keptThreads.add(((MailThreadRepresentation) thread).getGeneratedId());
        }
        lockNotification();
        try {
            // An old entry whose row no longer comes back from the database leaves both the cache
            // and the index.
            for (MailMessage cached : oldMessages) {
                if (!keptMessages.contains(cached.getGeneratedId())) {
                    mMailHeadersCache.getIndexHolder().remove(cached);
                    mMailHeadersCache.remove(cached.getGeneratedId());
                }
            }
            for (MailThreadRepresentation cached : oldThreads) {
                if (!keptThreads.contains(cached.getGeneratedId())) {
                    mThreadRepresentationsCache.getIndexHolder().remove(cached);
                    mThreadRepresentationsCache.remove(cached.getGeneratedId());
                }
            }
            // Rows read again go through putAll, which swaps the cached copies' index records for
            // theirs.
            putAll(messages);
            putAll(threads);
        } finally {
            unLockNotification();
        }
    }

    /**
     * The rows of the given messages (the list) and thread representations (the object) as the
     * database holds them now.
     */
    private static class ReloadRows extends DatabaseCommand2<List<?>, MailMessage, Integer> {

        /**
         * Threads are kept only as ids, while the messages travel as the command's params.
         */
        private final List<Integer> mThreadIds = new ArrayList<>();

        ReloadRows(Context context, List<MailMessage> messages, List<MailThreadRepresentation> threads) {
            super(context, MailMessage.class, messages);
            for (MailThreadRepresentation thread : threads) {
                mThreadIds.add(thread.getGeneratedId());
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
            List<Integer> messageIds = new ArrayList<>();
            // Each param is cast to MailMessage, and only its generated id is used.
            for (Object message : getParams()) {
                messageIds.add(((MailMessage) message).getGeneratedId());
            }
            // An empty id list skips the query, so no IN clause without values is built.
            List<MailMessage> messages = messageIds.isEmpty() ? new ArrayList<MailMessage>()
                    : dao.queryBuilder().where().in(MailMessage.COL_NAME_ID, messageIds).query();
            Dao<MailThreadRepresentation, Integer> threadDao = getDao(MailThreadRepresentation.class);
            // Thread rows are matched on the _ID column, while messages use
            // MailMessage.COL_NAME_ID.
            List<MailThreadRepresentation> threads = mThreadIds.isEmpty() ? new ArrayList<MailThreadRepresentation>()
                    : threadDao.queryBuilder().where().in(BaseColumns._ID, mThreadIds).query();
            // Messages become the list and the count, and threads become the object; replace reads
            // them back in this layout.
            return new AsyncDbHandler.CommonResponse<>(messages, messages.size(), threads);
        }
    }

    /**
     * Puts or replaces an item of an indexed cache and keeps the cache's index in step.
     */
    private static <T, ID> void putIndexed(SimpleCacheImpl<T, ID> cache, IndexHolder<?, T> indexHolder, ID id, T item) {
        // The old object is fetched before the put, because afterwards the cache holds only the
        // new one and the old index record could no longer be reached.
        T old = cache.get(id);
        if (old != null) {
            indexHolder.remove(old);
        }
        putOrUpdate(cache, id, item);
        // Indexed after the put, so the index refers to the object now cached.
        indexHolder.put(item);
    }

    private static <T, ID> void putOrUpdate(SimpleCacheImpl<T, ID> cache, ID id, T item) {
        // A missing entry is put under id, while an existing one goes through update, which takes
        // only the item.
        if (cache.get(id) == null) {
            cache.put(id, item);
        } else {
            cache.update(item);
        }
    }

    /**
     * Every call is paired with unLockNotification in a finally block, which releases the caches
     * in the same order.
     */
    private void lockNotification() {
        mFoldersCache.lockNotification();
        mMailHeadersCache.lockNotification();
        mThreadRepresentationsCache.lockNotification();
        mMetaThreadsCache.lockNotification();
    }

    private void unLockNotification() {
        mFoldersCache.unLockNotification();
        mMailHeadersCache.unLockNotification();
        mThreadRepresentationsCache.unLockNotification();
        mMetaThreadsCache.unLockNotification();
    }
}
