/*
 * Pairs an item with the id it is cached under; IndexHolder.update receives a collection of these.
 */
package ru.pelraro.mailbox.content.cache;

/**
 * An item with the id it is cached under.
 */
public class CacheObjectHolder<ID, T> {

    /**
     * Both parts are fixed at construction, so a holder never changes.
     */
    private final ID mId;
    private final T mItem;

    public CacheObjectHolder(ID id, T item) {
        mId = id;
        mItem = item;
    }

    public ID getId() {
        return mId;
    }

    public T getItem() {
        return mItem;
    }

    @Override
    public String toString() {
        return "CacheObjectHolder{" + mId + "=" + mItem + '}';
    }
}
