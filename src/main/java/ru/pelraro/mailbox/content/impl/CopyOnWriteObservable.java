package ru.pelraro.mailbox.content.impl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps its observers in a copy-on-write list, so they may be added or removed while a
 * notification walks them.
 */
public abstract class CopyOnWriteObservable<T> {

    private final List<T> mObservers = new CopyOnWriteArrayList<>();

    public void registerObserver(T observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unregisterObserver(T observer) {
        mObservers.remove(observer);
    }

    protected List<T> getObservers() {
        return mObservers;
    }
}
