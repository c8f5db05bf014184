/*
 * Holds the indexes of one item kind in a map from field to index, and gives subclasses helpers
 * that change a field's index only when one is registered for it. A field without an index is
 * skipped without error. Removal by id tests every item of the index against the ids, using
 * evaluate to get each item's id.
 */
package ru.pelraro.mailbox.content.cache;

import org.apache.commons.collections4.Predicate;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one index per field and the helpers to add an item under a key, remove it again, or
 * remove every item with one of some ids.
 */
public abstract class BaseIndexHolder<ID, T> implements IndexHolder<ID, T> {

    /**
     * Filled only through getIndexMap, so subclasses choose which fields get an index. hasIndex is
     * true once any field has one.
     */
    private final Map<IndexField<?, ?>, Index<T>> mIndexMap = new HashMap<>();

    protected Map<IndexField<?, ?>, Index<T>> getIndexMap() {
        return mIndexMap;
    }

    @Override
    public boolean hasIndex() {
        return !mIndexMap.isEmpty();
    }

    @Override
    public Index<T> getIndex(IndexField<?, ?> field) {
        return mIndexMap.get(field);
    }

    protected void addIndexedField(IndexField<?, ?> field, Object key, T item) {
        Index<T> index = mIndexMap.get(field);
        if (index != null) {
            index.add(key, item);
        }
    }

    protected void removeFromIndexField(IndexField<?, ?> field, Object key, T item) {
        Index<T> index = mIndexMap.get(field);
        if (index != null) {
            index.remove(key, item);
        }
    }

    protected void removeFromIndexFieldById(IndexField<?, ?> field, final Collection<ID> ids) {
        Index<T> index = mIndexMap.get(field);
        if (index != null) {
            index.removeItems(new Predicate<T>() {
                @Override
                public boolean evaluate(T item) {
                    // The qualified call is needed because the anonymous Predicate's own evaluate
                    // would otherwise shadow the holder's id lookup.
                    return ids.contains(BaseIndexHolder.this.evaluate(item));
                }
            });
        }
    }

    @Override
    public void clear() {
        // Empties each index but keeps it registered, so hasIndex stays true after a clear.
        for (Index<T> index : mIndexMap.values()) {
            index.clear();
        }
    }
}
