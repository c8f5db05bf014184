/*
 * Holds items in a concurrent map keyed by id, along with the mailbox context and the observable
 * that subclasses use to announce changes by URI. The map operations notify no one by themselves;
 * subclasses call the protected notify methods when they need to.
 */
package ru.pelraro.mailbox.content.impl;

import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.cache.NotificationLockable;

/**
 * Items of one kind kept in memory by id, for the mailbox context they belong to; changes are
 * announced to the observers of the resource observable by content URI.
 */
public abstract class SimpleCacheImpl<T, ID> implements NotificationLockable {

    /**
     * ConcurrentHashMap rejects null keys and values, so put needs both to be non-null.
     */
    private final Map<ID, T> mItems = new ConcurrentHashMap<>();
    private final MailboxContext mContext;
    private final ResourceObservable mObservable;

    public SimpleCacheImpl(MailboxContext context, ResourceObservable observable) {
        mContext = context;
        mObservable = observable;
    }

    public void put(ID id, T item) {
        mItems.put(id, item);
    }

    public T get(ID id) {
        return mItems.get(id);
    }

    /**
     * Replaces the stored item equal to the given one.
     */
    public void update(T item) {
        // Scans every entry and replaces the first one whose value equals the item; when none
        // matches, nothing is added.
        for (Map.Entry<ID, T> entry : mItems.entrySet()) {
            if (entry.getValue().equals(item)) {
                // The entry keeps its id; only the stored object is swapped for the given one.
                entry.setValue(item);
                return;
            }
        }
    }

    public void remove(ID id) {
        mItems.remove(id);
    }

    public void clear() {
        mItems.clear();
    }

    public int size() {
        return mItems.size();
    }

    protected MailboxContext getContext() {
        return mContext;
    }

    protected void notifyResourceChanged(Uri uri) {
        mObservable.notifyResourceChanged(uri);
    }

    protected void notifyResourceChanged(UriBuilder builder) {
        notifyResourceChanged(builder.getUri());
    }

    protected void notifyResourceInvalidated(UriBuilder builder) {
        mObservable.notifyResourceInvalidated(builder.getUri());
    }

    /**
     * Makes the URI to announce at the moment of the notification.
     */
    public interface UriBuilder {
        Uri getUri();
    }
}
