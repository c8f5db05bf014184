package ru.pelraro.mailbox.content.cache;

import org.apache.commons.collections4.Predicate;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Items grouped by the value one of their fields has, so a query can pick the groups it needs.
 */
public interface Index<T> {

    Set<Object> keySet();

    /**
     * The groups the key matches; how a key matches is up to the kind of index.
     */
    Collection<List<T>> select(Object key);

    /**
     * The group of exactly this key, or null.
     */
    List<T> get(Object key);

    void add(Object key, T item);

    void remove(Object key, T item);

    void removeItems(Predicate<T> predicate);

    void clear();

    Index<T> copy();
}
