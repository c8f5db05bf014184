package ru.pelraro.mailbox.content.cache;

import java.util.Collection;

/**
 * The indexes of one kind of cached item, kept in step with the items.
 */
public interface IndexHolder<ID, T> {

    boolean hasIndex();

    /**
     * Raw, so callers can view the index with the item type they query it for.
     */
    @SuppressWarnings("rawtypes")
    Index getIndex(IndexField<?, ?> field);

    void put(T item);

    void update(Collection<CacheObjectHolder<ID, T>> holders);

    void remove(T item);

    void removeById(Collection<ID> ids);

    void clear();

    IndexHolder<ID, T> copy();

    /**
     * The id an item is cached under.
     */
    ID evaluate(T item);
}
