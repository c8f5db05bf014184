/*
 * Applies batches of cache operations to a UI-side indexed cache on the main thread. Each message
 * carries a list of CacheOperationInfo entries in its obj. handleMessage runs them when the main
 * looper delivers the message, while sendMessageBlocking runs them at once on the calling thread.
 * Each entry names a CacheOperation constant whose handler reads only the fields that operation
 * needs and makes the matching call on the cache, in list order.
 */
package ru.pelraro.mailbox.content.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CacheHandler")
public class CacheHandler extends Handler {

    private static final Log LOG = Log.getLog(CacheHandler.class);

    /**
     * The single cache that every message's operations are applied to.
     */
    final UpdatableIndexedObjectsCache mUiCache;

    /**
     * Bound to the main looper, so posted messages are handled on the main thread whatever thread
     * builds this handler.
     */
    public CacheHandler(UpdatableIndexedObjectsCache uiCache) {
        super(Looper.getMainLooper());
        mUiCache = uiCache;
        LOG.v("currentThread =" + Thread.currentThread().getName());
        LOG.v("cache instance =" + System.identityHashCode(mUiCache));
    }

    /**
     * Bypasses the message queue. The operations run synchronously on the caller's thread, before
     * any still-queued messages.
     */
    public void sendMessageBlocking(Message message) {
        performCoherence(message);
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        performCoherence(message);
    }

    /**
     * message.obj must be a List of CacheOperationInfo; any other object fails the cast. Entries
     * apply in list order, so a lock entry first and an unlock entry last bracket the changes
     * between them.
     */
    private void performCoherence(Message message) {
        List<CacheOperationInfo> operationInfoList = (List<CacheOperationInfo>) message.obj;
        for (CacheOperationInfo operationInfo : operationInfoList) {
            operationInfo.getCacheOperation().handle(operationInfo, mUiCache);
        }
    }

    /**
     * Each constant wraps its own handler, so dispatch is a call on the constant rather than a
     * switch.
     */
    public enum CacheOperation {
        PUT(new CacheOperationHandler() {

                @Override
                public <T, ID> void handle(CacheOperationInfo<T, ID> operationInfo, UpdatableIndexedObjectsCache mUiCache) {
                    LOG.v("put in uicache clazz = " + operationInfo.clazz.getSimpleName());
                    // Needs a non-null object holder, since both the id and the item are read from
                    // it.
                    mUiCache.put(operationInfo.clazz, operationInfo.objectHolder.getId(), operationInfo.objectHolder.getItem());
                }
            }),
        REMOVE(new CacheOperationHandler() {

                @Override
                public <T, ID> void handle(CacheOperationInfo<T, ID> operationInfo, UpdatableIndexedObjectsCache mUiCache) {
                    LOG.v("remove from uicache clazz = " + operationInfo.clazz.getSimpleName());
                    mUiCache.remove(operationInfo.clazz, operationInfo.objectHolder.getId());
                }
            }),
        /**
         * Uses the object holder's id as the old id and the entry's newId as the replacement.
         */
        CHANGE_ID(new CacheOperationHandler() {

                @Override
                public <T, ID> void handle(CacheOperationInfo<T, ID> operationInfo, UpdatableIndexedObjectsCache mUiCache) {
                    LOG.v("update id in uicache clazz = " + operationInfo.clazz.getSimpleName());
                    mUiCache.updateId(operationInfo.clazz, operationInfo.objectHolder.getId(), operationInfo.newId);
                }
            }),
        CLEAR(new CacheOperationHandler() {

                @Override
                public <T, ID> void handle(CacheOperationInfo<T, ID> operationInfo, UpdatableIndexedObjectsCache mUiCache) {
                    LOG.v("clear in uicache clazz = " + operationInfo.clazz.getSimpleName());
                    mUiCache.clear(operationInfo.clazz);
                }
            }),
        /**
         * Reads nothing from the entry, so the constructor that takes only the operation is
         * enough.
         */
        CLEAR_ALL(new CacheOperationHandler() {
                @Override
                public <T, ID> void handle(CacheOperationInfo<T, ID> operationInfo, UpdatableIndexedObjectsCache mUiCache) {
                    mUiCache.clearAll();
                }
            }),
        UPDATE(new CacheOperationHandler() {
                @Override
                public <T, ID> void handle(CacheOperationInfo<T, ID> operationInfo, UpdatableIndexedObjectsCache mUiCache) {
                    LOG.v("update " + operationInfo.clazz.getSimpleName());
                    mUiCache.update(operationInfo.clazz, operationInfo.getObjectHolder());
                }
            }),
        /**
         * LOCK_NOTIFICATION and UNLOCK_NOTIFICATION also ignore the entry's fields.
         */
        LOCK_NOTIFICATION(new CacheOperationHandler() {
                @Override
                public <T, ID> void handle(CacheOperationInfo<T, ID> operationInfo, UpdatableIndexedObjectsCache mUiCache) {
                    LOG.v("lock notification");
                    mUiCache.lockNotification();
                }
            }),
        UNLOCK_NOTIFICATION(new CacheOperationHandler() {
                @Override
                public <T, ID> void handle(CacheOperationInfo<T, ID> operationInfo, UpdatableIndexedObjectsCache mUiCache) {
                    LOG.v("unlock notification");
                    mUiCache.unLockNotification();
                }
            }),
        /**
         * Reads the class and the index holder, the fields set by the constructor that takes an
         * IndexHolder.
         */
        INDEX_COPY(new CacheOperationHandler() {
                @Override
                public <T, ID> void handle(CacheOperationInfo<T, ID> operationInfo, UpdatableIndexedObjectsCache mUiCache) {
                    LOG.v("copy index");
                    mUiCache.updateIndex(operationInfo.getClazz(), operationInfo.getIndexHolder());
                }
            });

        private final CacheOperationHandler mCacheOperationHandler;

        CacheOperation(CacheOperationHandler cacheOperationHandler) {
            mCacheOperationHandler = cacheOperationHandler;
        }

        public <T, ID> void handle(CacheOperationInfo<T, ID> operationInfo, UpdatableIndexedObjectsCache uiCache) {
            mCacheOperationHandler.handle(operationInfo, uiCache);
        }

        private static abstract class CacheOperationHandler {
            public abstract <T, ID> void handle(CacheOperationInfo<T, ID> operationInfo, UpdatableIndexedObjectsCache uiCache);
        }
    }

    /**
     * Immutable description of one operation. Each constructor fills only some fields and leaves
     * the rest null, so each handler relies on the caller using the matching constructor.
     */
    public static class CacheOperationInfo<T, ID> {
        private final CacheObjectHolder<ID, T> objectHolder;
        private final CacheOperation cacheOperation;
        private final Class<T> clazz;
        private final ID newId;
        private final IndexHolder<ID, T> indexHolder;

        /**
         * The only constructor that sets newId, which the CHANGE_ID handler reads.
         */
        public CacheOperationInfo(CacheOperation cacheOperation, CacheObjectHolder<ID, T> objectHolder,
                                  ID newId, Class<T> clazz) {
            this.objectHolder = objectHolder;
            this.cacheOperation = cacheOperation;
            this.newId = newId;
            this.clazz = clazz;
            this.indexHolder = null;
        }

        /**
         * Sets the object holder and class, the fields the PUT, REMOVE and UPDATE handlers read.
         */
        public CacheOperationInfo(CacheOperation cacheOperation, CacheObjectHolder<ID, T> objectHolder, Class<T> clazz) {
            this.cacheOperation = cacheOperation;
            this.clazz = clazz;
            this.objectHolder = objectHolder;
            this.newId = null;
            this.indexHolder = null;
        }

        public CacheOperationInfo(CacheOperation cacheOperation, Class<T> clazz, IndexHolder<ID, T> indexHolder) {
            this.cacheOperation = cacheOperation;
            this.clazz = clazz;
            this.objectHolder = null;
            this.newId = null;
            this.indexHolder = indexHolder;
        }

        /**
         * Leaves the class, holder, newId and index holder null, so it fits only handlers that
         * read none of them, such as CLEAR_ALL.
         */
        public CacheOperationInfo(CacheOperation cacheOperation) {
            this.cacheOperation = cacheOperation;
            this.clazz = null;
            this.objectHolder = null;
            this.newId = null;
            this.indexHolder = null;
        }

        @Nullable
        public CacheObjectHolder<ID, T> getObjectHolder() {
            return objectHolder;
        }

        @Nullable
        public Class<T> getClazz() {
            return clazz;
        }

        @Nullable
        public IndexHolder<ID, T> getIndexHolder() {
            return indexHolder;
        }

        public CacheOperation getCacheOperation() {
            return cacheOperation;
        }

        public ID getNewId() {
            return newId;
        }
    }
}
