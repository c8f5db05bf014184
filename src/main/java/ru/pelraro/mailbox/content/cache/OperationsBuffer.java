package ru.pelraro.mailbox.content.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects operations while notifications are locked and commits them in one batch once every lock
 * is released.
 */
public abstract class OperationsBuffer<T> implements NotificationLockable {

    private int mLockCount = 0;
    private final List<Operation<T>> mOperations = new ArrayList<>();


    @Override
    public void lockNotification() {
        mLockCount++;
    }

    @Override
    public void unLockNotification() {
        // Extra unlocks are clamped at zero, and each one at zero flushes again, possibly with an
        // empty list.
        if (mLockCount > 0) {
            mLockCount--;
        }
        if (mLockCount == 0) {
            flushBuffer();
        }
    }

    public boolean isUnLocked() {
        return mLockCount == 0;
    }

    public void add(Operation<T> operation) {
        mOperations.add(operation);
        // When unlocked, each operation is committed immediately as a batch of one.
        if (isUnLocked()) {
            flushBuffer();
        }
    }

    private void flushBuffer() {
        // The operations leave the buffer before they are committed: a commit whose notification
        // locks and unlocks the buffer again must not commit them a second time.
        List<Operation<T>> operations = new ArrayList<>(mOperations);
        mOperations.clear();
        commitOperations(operations);
    }

    protected abstract void commitOperations(List<Operation<T>> operations);

    public static interface Operation<T> {
        public void handle(T state);
    }
}
