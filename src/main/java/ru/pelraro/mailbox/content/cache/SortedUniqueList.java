package ru.pelraro.mailbox.content.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * A list kept in natural order that holds no two elements comparing equal.
 */
public class SortedUniqueList<T> extends ArrayList<T> {

    private static final long serialVersionUID = -3871932087017386025L;

    @SuppressWarnings("unchecked")
    private static final Comparator<Object> NATURAL_ORDER = new Comparator<Object>() {
        @Override
        public int compare(Object first, Object second) {
            return ((Comparable<Object>) first).compareTo(second);
        }
    };

    public SortedUniqueList() {
    }

    public SortedUniqueList(Collection<? extends T> elements) {
        addAll(elements);
    }

    /**
     * Inserts the element at its place; an element already there is left alone.
     */
    @Override
    public boolean add(T element) {
        int index = Collections.binarySearch(this, element, NATURAL_ORDER);
        if (index >= 0) {
            return false;
        }
        super.add(-index - 1, element);
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends T> elements) {
        boolean changed = false;
        for (T element : elements) {
            changed |= add(element);
        }
        return changed;
    }
}
