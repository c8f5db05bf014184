/*
 * Keeps in-memory objects in one map per class, guarded by a single read-write lock, and reports
 * changes to a UI-thread handler as lists of CacheOperationInfo. Put, remove, removeIf and update
 * change the class map, keep any registered IndexHolder in step, and queue the change in an
 * operations buffer instead of sending it at once. Classes whose index changed are collected in
 * mIndexNotification. When the buffer commits, the queued changes plus one index copy per touched
 * class go out together in one removable message. clear, clearAll and updateId skip the buffer and
 * message the handler directly, while lockNotification and unLockNotification bracket batches with
 * non-removable messages.
 */
package ru.pelraro.mailbox.content.cache;

import android.os.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ru.pelraro.mailbox.content.cache.CacheHandler.CacheOperation;

public class DoubledObjectCache implements UpdatableObjectsCache {

    /**
     * Message what codes. clearAllUiMessages drops only REMOVABLE_MSG from the handler queue, so
     * lock and unlock notifications sent as NON_REMOVABLE_MSG are never discarded by it.
     */
    private static final int REMOVABLE_MSG = 1;
    private static final int NON_REMOVABLE_MSG = 2;
    /**
     * One map per class, created lazily by getTypeCache; the outer map is concurrent so that two
     * callers creating the same class map end up sharing one instance.
     */
    private final ConcurrentHashMap<Class<?>, Map<?, ?>> mObjects;
    private final CacheHandler mUiCacheHandler;
    private final IndexManager mIndexManager;
    /**
     * Single lock for all classes: reads share it, while every mutation and every lock or unlock
     * of notifications takes the write lock exclusively.
     */
    private final ReadWriteLock mLock = new ReentrantReadWriteLock();
    private final CacheOperationsBuffer mOperationsBuffer;
    /**
     * Classes whose index changed since the last commit, filled by addIndexHolderCopyNotification
     * and drained by CacheOperationsBuffer.commitOperations, which appends one INDEX_COPY per
     * entry.
     */
    private final Set<Class<?>> mIndexNotification = new HashSet<Class<?>>();

    public DoubledObjectCache(CacheHandler uiCacheHandler) {
        mUiCacheHandler = uiCacheHandler;
        mObjects = new ConcurrentHashMap<Class<?>, Map<?, ?>>();
        mIndexManager = new IndexManager();
        mOperationsBuffer = new CacheOperationsBuffer();
    }

    public CacheHandler getUiCacheHandler() {
        return mUiCacheHandler;
    }

    /**
     * Registers under the write lock so no mutation runs while the holder is attached; objects
     * already cached are not added to it, only changes made after registration reach it.
     */
    public <T, ID> void registerIndexHolder(final Class<T> clazz, final IndexHolder<ID, T> indexHolder) {
        withWriteLock(new Callable<Void>() {
            @Override
            public Void call() {
                mIndexManager.register(clazz, indexHolder);
                return null;
            }
        });
    }

    /**
     * Only creates the empty map for clazz, so sizeAll and clearAll see the class before its first
     * put.
     */
    @Override
    public <T> void registerClass(final Class<T> clazz) {
        withWriteLock(new Callable<Void>() {
            @Override
            public Void call() {
                getTypeCache(clazz);
                return null;
            }
        });
    }

    public <T, ID> Collection<T> getAll(final Class<T> clazz) {
        return withReadLock(new Callable<Collection<T>>() {
            @Override
            public Collection<T> call() throws Exception {
                Map<ID, T> typeCache = getTypeCache(clazz);
                // Returns a copy of the values taken under the read lock, so later changes to the
                // map do not affect the returned collection.
                return new ArrayList<T>(typeCache.values());
            }
        });
    }

    /**
     * Walks the class map with its own iterator under the write lock, and removes through
     * iterator.remove so the loop does not hit ConcurrentModificationException. Each removed value
     * is also taken out of the index and queued as a REMOVE with a null item, one operation per
     * removed entry.
     */
    public <T> void removeIf(final Class<T> clazz, final CacheRemoveCondition<T> condition) {
        withWriteLock(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Map<Object, T> typeCache = getTypeCache(clazz);
                Iterator<Map.Entry<Object, T>> iterator = typeCache.entrySet().iterator();
                IndexHolder<?, T> indexHolder = mIndexManager.getIndexHolder(clazz);
                while (iterator.hasNext()) {
                    Map.Entry<Object, T> entry = iterator.next();
                    T value = entry.getValue();
                    if (condition.shouldRemove(value)) {
                        iterator.remove();
                        if (indexHolder != null) {
                            indexHolder.remove(value);
                            addIndexHolderCopyNotification(clazz);
                        }
                        handleCacheOperation(clazz, new CacheObjectHolder<Object, T>(entry.getKey(), null),
                                CacheOperation.REMOVE);
                    }
                }
                return null;
            }
        });
    }

    /**
     * An unknown class gets an empty map created, so the result is null rather than an error;
     * getTypeCache may insert that map under the read lock, and putIfAbsent keeps this correct
     * when several readers do it at once.
     */
    @Override
    public <T, ID> T get(final Class<T> clazz, final ID id) {
        return withReadLock(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return getTypeCache(clazz).get(id);
            }
        });
    }

    @Override
    public <T, ID> void put(final Class<T> clazz, final ID id, final T data) {
        withWriteLock(new Callable<Void>() {
            @Override
            public Void call() {
                IndexHolder<ID, T> indexHolder = (IndexHolder<ID, T>) mIndexManager.getIndexHolder(clazz);
                if (indexHolder != null) {
                    indexHolder.put(data);
                    addIndexHolderCopyNotification(clazz);
                }
                Map<ID, T> typeCache = getTypeCache(clazz);
                typeCache.put(id, data);
                handleCacheOperation(clazz, new CacheObjectHolder<ID, T>(id, data), CacheOperation.PUT);
                return null;
            }
        });
    }

    /**
     * Looks up the stored object before removing it, because the index removes by object, not by
     * id. A REMOVE is queued and the index copy flagged even when the id was absent.
     */
    @Override
    public <T, ID> void remove(final Class<T> clazz, final ID id) {
        withWriteLock(new Callable<Void>() {
            @Override
            public Void call() {
                Map<ID, T> typeCache = getTypeCache(clazz);
                IndexHolder<ID, T> indexHolder = (IndexHolder<ID, T>) mIndexManager.getIndexHolder(clazz);
                if (indexHolder != null) {
                    T t = typeCache.get(id);
                    if (t != null) {
                        indexHolder.remove(t);
                    }
                    addIndexHolderCopyNotification(clazz);
                }
                typeCache.remove(id);
                handleCacheOperation(clazz, new CacheObjectHolder<ID, T>(id, null), CacheOperation.REMOVE);
                return null;
            }
        });
    }

    /**
     * Renames the key without touching the index and sends CHANGE_ID straight to the handler, with
     * oldId in the holder and newId as the extra argument, so it is not held back by
     * lockNotification.
     */
    @Override
    public <T, ID> T updateId(final Class<T> clazz, final ID oldId, final ID newId) {
        return withWriteLock(new Callable<T>() {
            @Override
            public T call() throws Exception {
                Map<ID, T> typeCache = getTypeCache(clazz);
                // The value moves from the old id to the new one. If oldId is absent, newId is
                // mapped to null.
                T value = typeCache.remove(oldId);
                typeCache.put(newId, value);
                sendMessage(clazz, new CacheObjectHolder<ID, T>(oldId, null),
                        newId, CacheOperation.CHANGE_ID);
                return value;
            }
        });
    }

    /**
     * Only an id already present is replaced; an unknown id is ignored and nothing is queued or
     * indexed. The value is removed and put again under the same key.
     */
    @Override
    public <ID, T> void update(final Class<T> clazz, final CacheObjectHolder<ID, T> cacheObjectHolder) {
        withWriteLock(new Callable<Void>() {
            @Override
            public Void call() {
                Map<ID, T> typeCache = getTypeCache(clazz);
                if (typeCache.containsKey(cacheObjectHolder.getId())) {
                    typeCache.remove(cacheObjectHolder.getId());
                    typeCache.put(cacheObjectHolder.getId(), cacheObjectHolder.getItem());
                    handleCacheOperation(clazz, cacheObjectHolder, CacheOperation.UPDATE);
                    IndexHolder<ID, T> indexHolder = (IndexHolder<ID, T>) mIndexManager.getIndexHolder(clazz);
                    if (indexHolder != null) {
                        indexHolder.update(Collections.singletonList(cacheObjectHolder));
                        addIndexHolderCopyNotification(clazz);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Applies each holder whose id is present and queues one UPDATE per applied holder. The index
     * gets the whole collection in one call, and only if at least one id matched; for example
     * holders for ids 1 and 9 with only 1 cached queue one UPDATE, and the index receives both
     * holders.
     */
    @Override
    public <ID, T> void update(final Class<T> clazz, final Collection<CacheObjectHolder<ID, T>> cacheObjectHolders) {
        withWriteLock(new Callable<Void>() {
            @Override
            public Void call() {
                boolean isPleaseUpdate = false;
                Map<ID, T> typeCache = getTypeCache(clazz);
                for (CacheObjectHolder<ID, T> cacheObjectHolder : cacheObjectHolders) {
                    if (typeCache.containsKey(cacheObjectHolder.getId())) {
                        isPleaseUpdate = true;
                        typeCache.remove(cacheObjectHolder.getId());
                        typeCache.put(cacheObjectHolder.getId(), cacheObjectHolder.getItem());
                        handleCacheOperation(clazz, cacheObjectHolder, CacheOperation.UPDATE);
                    }
                }
                IndexHolder<ID, T> indexHolder = (IndexHolder<ID, T>) mIndexManager.getIndexHolder(clazz);
                if (indexHolder != null && isPleaseUpdate) {
                    indexHolder.update(cacheObjectHolders);
                    addIndexHolderCopyNotification(clazz);
                }
                return null;
            }
        });
    }

    /**
     * Defers building the CacheOperationInfo: the buffered Operation appends it to whatever list
     * the commit passes in, so changes from several calls land in one message in the order the
     * buffer hands them over.
     */
    private <ID, T> void handleCacheOperation(final Class<T> clazz, final CacheObjectHolder<ID, T> cacheObjectHolder,
                                   final CacheOperation cacheOperation) {
        mOperationsBuffer.add(new OperationsBuffer.Operation<List<CacheHandler.CacheOperationInfo<?, ?>>>() {
            @Override
            public void handle(List<CacheHandler.CacheOperationInfo<?, ?>> data) {
                data.add(new CacheHandler.CacheOperationInfo<T, ID>(cacheOperation, cacheObjectHolder, clazz));
            }
        });
    }

    /**
     * Clears map and index and sends CLEAR directly rather than through the buffer, so it can
     * reach the handler ahead of operations the buffer is still holding.
     */
    @Override
    public <T> void clear(final Class<T> clazz) {
        withWriteLock(new Callable<Void>() {
            @Override
            public Void call() {
                getTypeCache(clazz).clear();
                IndexHolder indexHolder = mIndexManager.getIndexHolder(clazz);
                if (indexHolder != null) {
                    indexHolder.clear();
                    addIndexHolderCopyNotification(clazz);
                }
                sendMessage(clazz, null, null, CacheOperation.CLEAR);
                return null;
            }
        });
    }

    /**
     * Empties every map first, then per class clears the index and sends one CLEAR, so a CLEAR
     * handled at once on the handler's own thread already finds every class empty.
     */
    @Override
    public void clearAll() {
        withWriteLock(new Callable<Void>() {
            @Override
            public Void call() {
                for (Class<?> clazz : mObjects.keySet()) {
                    mObjects.get(clazz).clear();
                }
                for (Class<?> clazz : mObjects.keySet()) {
                    IndexHolder indexHolder = mIndexManager.getIndexHolder(clazz);
                    if (indexHolder != null) {
                        indexHolder.clear();
                        addIndexHolderCopyNotification(clazz);
                    }
                    sendMessage(clazz, null, null, CacheOperation.CLEAR);
                }
                return null;
            }
        });
    }

    /**
     * One set entry per class no matter how many changes, so a commit sends one index copy per
     * class.
     */
    private <T> void addIndexHolderCopyNotification(Class<T> clazz) {
        if (!mIndexNotification.contains(clazz)) {
            mIndexNotification.add(clazz);
        }
    }

    /**
     * Sends LOCK_NOTIFICATION only if the buffer reports unlocked before this call, so a second
     * lock while already locked sends nothing; the message goes out before the buffer is locked.
     */
    @Override
    public void lockNotification() {
        withWriteLock(new Callable<Void>() {
            @Override
            public Void call() {
                if (mOperationsBuffer.isUnLocked()) {
                    sendMessage(NON_REMOVABLE_MSG, CacheOperation.LOCK_NOTIFICATION);
                }
                mOperationsBuffer.lockNotification();
                return null;
            }
        });
    }

    /**
     * The buffer is unlocked first so the check sees the state after this call;
     * UNLOCK_NOTIFICATION goes out only once isUnLocked reports true again.
     */
    @Override
    public void unLockNotification() {
        withWriteLock(new Callable<Void>() {
            @Override
            public Void call() {
                mOperationsBuffer.unLockNotification();
                if (mOperationsBuffer.isUnLocked()) {
                    sendMessage(NON_REMOVABLE_MSG, CacheOperation.UNLOCK_NOTIFICATION);
                }
                return null;
            }
        });
    }

    /**
     * Unboxes the Integer from withReadLock; an unknown class gets an empty map and yields 0.
     */
    @Override
    public <T> int size(final Class<T> clazz) {
        Integer size = withReadLock(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return getTypeCache(clazz).size();
            }
        });
        return size;
    }

    /**
     * Totals all class maps under one read lock, so no mutation can slip in between two map sizes.
     */
    @Override
    public int sizeAll() {
        Integer size = withReadLock(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int size = 0;
                Collection<Map<?, ?>> maps = mObjects.values();
                for (Map<?, ?> map : maps) {
                    size += map.size();
                }
                return size;
            }
        });
        return size;
    }

    /**
     * Builds a fresh synchronized map on every call and keeps it only if clazz had none; otherwise
     * putIfAbsent returns the existing map, so all callers share one map per class.
     */
    private <T, ID> Map<ID, T> getTypeCache(Class<T> clazz) {
        // Synchronized because getAll copies the map's values while other threads may write.
        Map<ID, T> values = Collections.synchronizedMap(new HashMap<ID, T>());
        Map<ID, T> existing = (Map<ID, T>) mObjects.putIfAbsent(clazz, values);
        return existing == null ? values : existing;
    }

    /**
     * Drops queued, not yet handled REMOVABLE_MSG messages, which carry all cache change lists;
     * lock and unlock messages stay in the queue.
     */
    public void clearAllUiMessages() {
        withWriteLock(new Callable<Void>() {
            @Override
            public Void call() {
                mUiCacheHandler.removeMessages(REMOVABLE_MSG);
                return null;
            }
        });
    }

    /**
     * Builds an info with only an operation and no class or item, as used for lock and unlock.
     */
    private void sendMessage(final int what, CacheOperation cacheOperation) {
        sendMessage(what, new CacheHandler.CacheOperationInfo<Object, Object>(cacheOperation));
    }

    /**
     * Wraps one direct change in a REMOVABLE_MSG; pleaseUpdate becomes the info's extra id, newId
     * for CHANGE_ID and null for CLEAR.
     */
    private <T, ID> void sendMessage(final Class<T> clazz, final CacheObjectHolder<ID, T> cacheObjectHolder,
                                     final ID pleaseUpdate, final CacheOperation cacheOperation) {
        sendMessage(REMOVABLE_MSG, new CacheHandler.CacheOperationInfo<T, ID>(cacheOperation, cacheObjectHolder, pleaseUpdate, clazz));
    }

    private void sendMessage(int what, CacheHandler.CacheOperationInfo<?, ?> info) {
        ArrayList<CacheHandler.CacheOperationInfo<?, ?>> list = new ArrayList<CacheHandler.CacheOperationInfo<?, ?>>();
        list.add(info);
        sendMessage(what, list);
    }

    /**
     * Message.obtain takes a pooled Message; obj carries the ArrayList of infos for the handler.
     */
    private void sendMessage(int what, ArrayList<CacheHandler.CacheOperationInfo<?, ?>> obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        performSendingMessage(message);
    }

    /**
     * On the handler's own looper thread it calls sendMessageBlocking; from any other thread it
     * posts with the ordinary Handler.sendMessage, which returns without waiting for handling.
     */
    private void performSendingMessage(Message message) {
        if (mUiCacheHandler.getLooper().getThread() == Thread.currentThread()) {
            mUiCacheHandler.sendMessageBlocking(message);
        } else {
            mUiCacheHandler.sendMessage(message);
        }
    }

    /**
     * Runs the callable holding the write lock and releases it in finally even on failure. Any
     * exception, checked or not, comes out wrapped in a RuntimeException. ReentrantReadWriteLock
     * lets a write-lock holder take it again, but a thread holding only the read lock blocks if it
     * asks for the write lock.
     */
    private <T> T withWriteLock(Callable<T> callable) {
        mLock.writeLock().lock();
        try {
            return callable.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * Same wrapping and release as withWriteLock, holding the shared read lock instead.
     */
    private <T> T withReadLock(Callable<T> callable) {
        mLock.readLock().lock();
        try {
            return callable.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            mLock.readLock().unlock();
        }
    }

    /**
     * Predicate for removeIf, called once per cached value of the class.
     */
    public interface CacheRemoveCondition<T> {
        boolean shouldRemove(T object);
    }

    /**
     * Turns the deferred operations into one list of infos whenever the base OperationsBuffer
     * commits.
     */
    private class CacheOperationsBuffer extends OperationsBuffer<List<CacheHandler.CacheOperationInfo<?, ?>>> {

        /**
         * With no queued operations nothing is sent and mIndexNotification is kept for a later
         * commit. Otherwise every operation fills one list, an INDEX_COPY built from
         * indexHolder.copy() is appended per changed class, the set is emptied, and the list goes
         * out as one REMOVABLE_MSG; for example two puts on one indexed class give PUT, PUT,
         * INDEX_COPY.
         */
        @Override
        protected void commitOperations(List<Operation<List<CacheHandler.CacheOperationInfo<?, ?>>>> operations) {
            if (!operations.isEmpty()) {
                ArrayList<CacheHandler.CacheOperationInfo<?, ?>> list = new ArrayList<CacheHandler.CacheOperationInfo<?, ?>>();
                for (Operation<List<CacheHandler.CacheOperationInfo<?, ?>>> operation : operations) {
                    operation.handle(list);
                }
                for (Class<?> clazz : mIndexNotification) {
                    IndexHolder indexHolder = mIndexManager.getIndexHolder(clazz);
                    list.add(new CacheHandler.CacheOperationInfo(CacheOperation.INDEX_COPY, clazz, indexHolder.copy()));
                }
                mIndexNotification.clear();
                sendMessage(REMOVABLE_MSG, list);
            }
        }

    }
}
