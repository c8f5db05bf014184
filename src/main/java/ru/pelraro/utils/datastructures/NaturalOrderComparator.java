/*
 * Compares two elements by casting the first to Comparable and calling its compareTo with the
 * second; a first element that is not Comparable throws ClassCastException.
 */
package ru.pelraro.utils.datastructures;

import java.util.Comparator;

/**
 * Orders elements by their own compareTo; they must be Comparable.
 */
public class NaturalOrderComparator<T> implements Comparator<T> {

    @SuppressWarnings("unchecked")
    @Override
    public int compare(T first, T second) {
        return ((Comparable<Object>) first).compareTo(second);
    }
}
