/*
 * Stores each key's items in a list under the key's normalized form, with at most one equal item
 * per group. Adding creates a group on first use, and every removal path drops a group once it is
 * empty, so keySet holds only keys that have items. Subclasses choose the map and may override
 * toKey and select. copy builds its copy through copyInto.
 */
package ru.pelraro.mailbox.content.cache;

import org.apache.commons.collections4.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An index kept in a map of key to the items under it; an empty group is dropped.
 */
abstract class MapIndex<T> implements Index<T> {

    private final Map<Object, List<T>> mMap;

    MapIndex(Map<Object, List<T>> map) {
        mMap = map;
    }

    Map<Object, List<T>> getMap() {
        return mMap;
    }

    /**
     * The key as stored; subclasses may normalize it.
     */
    Object toKey(Object key) {
        return key;
    }

    @Override
    public Set<Object> keySet() {
        // A live view of the map's keys, not a copy, so later changes to the index show through
        // it.
        return mMap.keySet();
    }

    @Override
    public Collection<List<T>> select(Object key) {
        List<T> items = get(key);
        // Exact match: one group or none, so a key without items gives an empty collection rather
        // than null.
        return items == null ? Collections.<List<T>>emptyList() : Collections.singletonList(items);
    }

    @Override
    public List<T> get(Object key) {
        return mMap.get(toKey(key));
    }

    @Override
    public void add(Object key, T item) {
        // Null keys are neither stored nor removed, so an item whose field is null stays out of
        // the index.
        if (key == null) {
            return;
        }
        Object stored = toKey(key);
        List<T> items = mMap.get(stored);
        if (items == null) {
            items = new ArrayList<>();
            mMap.put(stored, items);
        }
        // A linear check with equals, so adding the same item under a key twice keeps a single
        // entry.
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    @Override
    public void remove(Object key, T item) {
        if (key == null) {
            return;
        }
        Object stored = toKey(key);
        List<T> items = mMap.get(stored);
        if (items != null) {
            items.remove(item);
            // Drops the emptied group so its key no longer appears in keySet or in range selects.
            if (items.isEmpty()) {
                mMap.remove(stored);
            }
        }
    }

    @Override
    public void removeItems(Predicate<T> predicate) {
        // Removes only through the iterators, which avoids a ConcurrentModificationException while
        // the groups are walked.
        Iterator<List<T>> groups = mMap.values().iterator();
        while (groups.hasNext()) {
            List<T> items = groups.next();
            Iterator<T> iterator = items.iterator();
            while (iterator.hasNext()) {
                if (predicate.evaluate(iterator.next())) {
                    iterator.remove();
                }
            }
            if (items.isEmpty()) {
                groups.remove();
            }
        }
    }

    @Override
    public void clear() {
        mMap.clear();
    }

    /**
     * Copies the map and each group, so the copy and this index change independently.
     */
    <I extends MapIndex<T>> I copyInto(I target) {
        for (Map.Entry<Object, List<T>> entry : mMap.entrySet()) {
            // Only the lists are new; the keys and the items themselves are shared between the two
            // indexes.
            target.getMap().put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return target;
    }
}
