/*
 * Defers a cache's put, update and remove calls by queueing each one as an operation in a buffer,
 * instead of changing the store at once. When the buffer commits a batch, the operations run in
 * queue order against this cache through the protected internal methods, which call the base
 * store. One notifyChanged follows the whole batch. Subclasses hook the store changes by
 * overriding the internal methods, and the lock and unlock calls go to the buffer.
 */
package ru.pelraro.mailbox.content.cache;

import java.util.List;

import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.ResourceObservable;
import ru.pelraro.mailbox.content.impl.SimpleCacheImpl;

public abstract class BufferedCacheImpl<T extends Comparable<T>, ID> extends SimpleCacheImpl<T, ID> {

    /**
     * Receives both the queued operations and the notification lock and unlock calls.
     */
    private final CacheOperationsBuffer mOperationsBuffer = new CacheOperationsBuffer();

    public BufferedCacheImpl(MailboxContext context, ResourceObservable observable) {
        super(context, observable);
    }

    @Override
    public void lockNotification() {
        mOperationsBuffer.lockNotification();
    }
    @Override
    public void unLockNotification() {
        mOperationsBuffer.unLockNotification();
    }

    /**
     * Queues the change instead of applying it. id and t are captured and applied through
     * putInternal when the buffer commits.
     */
    @Override
    public void put(final ID id, final T t) {
        mOperationsBuffer.add(new OperationsBuffer.Operation<BufferedCacheImpl<T, ID>>() {
            @Override
            public void handle(BufferedCacheImpl<T, ID> cache) {
                cache.putInternal(id, t);
            }
        });
    }

    /**
     * Overridable hook that applies the change. BufferedPerAccountCache overrides it to keep its
     * per-account lists and key map in step.
     */
    protected void putInternal(ID id, T t) {
        super.put(id, t);
    }

    @Override
    public void update(final T t) {
        mOperationsBuffer.add(new OperationsBuffer.Operation<BufferedCacheImpl<T, ID>>() {
            @Override
            public void handle(BufferedCacheImpl<T, ID> cache) {
                cache.updateInternal(t);
            }
        });
    }

    protected void updateInternal(T t) {
        super.update(t);
    }

    @Override
    public void remove(final ID id) {
        mOperationsBuffer.add(new OperationsBuffer.Operation<BufferedCacheImpl<T, ID>>() {
            @Override
            public void handle(BufferedCacheImpl<T, ID> cache) {
                cache.removeInternal(id);
            }
        });
    }

    protected void removeInternal(ID id) {
        super.remove(id);
    }

    /**
     * Called once after each non-empty batch, once all of its operations have run.
     */
    protected abstract void notifyChanged();

    private class CacheOperationsBuffer extends OperationsBuffer<BufferedCacheImpl<T, ID>> {

        protected CacheOperationsBuffer() {
            super();
        }

        @Override
        protected void commitOperations(List<Operation<BufferedCacheImpl<T, ID>>> operations) {
            boolean newChangesExist = false;
            if (!operations.isEmpty()) {
                // Runs in queue order against the outer cache. For example, a put followed by a
                // remove of the same id leaves the item absent.
                for (Operation<BufferedCacheImpl<T, ID>> operation : operations) {
                    operation.handle(BufferedCacheImpl.this);
                }
                newChangesExist = true;
            }
            if (newChangesExist) {
                BufferedCacheImpl.this.notifyChanged();
            }
        }
    }
}
