package ru.pelraro.mailbox.content.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Keeps its keys ordered, so besides an exact key it answers ranges of keys.
 */
public class EqualsAndGreaterIndex<T> extends MapIndex<T> {

    public EqualsAndGreaterIndex() {
        super(new TreeMap<Object, List<T>>());
    }

    @SuppressWarnings("unchecked")
    private NavigableMap<Object, List<T>> getTree() {
        return (NavigableMap<Object, List<T>>) getMap();
    }

    /**
     * The groups of all keys from the lower to the upper bound, both included; a null bound is
     * open.
     */
    public Collection<List<T>> selectRange(Object from, Object to) {
        NavigableMap<Object, List<T>> range = getTree();
        if (from != null) {
            range = range.tailMap(from, true);
        }
        if (to != null) {
            range = range.headMap(to, true);
        }
        return new ArrayList<>(range.values());
    }

    @Override
    public Index<T> copy() {
        return copyInto(new EqualsAndGreaterIndex<T>());
    }
}
