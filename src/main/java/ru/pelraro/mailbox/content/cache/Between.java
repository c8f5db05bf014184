/*
 * Selects the groups of an index whose key falls in a closed range. It asks an ordered index for
 * the range directly and otherwise scans every key. Equality and hash use both bounds, so two
 * selectors with the same range compare equal.
 */
package ru.pelraro.mailbox.content.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Picks the groups whose key lies between two bounds, both included; a null bound is open.
 */
public class Between<T extends Comparable<T>> implements IndexSelector<T> {

    private T mFrom;
    private T mTo;

    public void setFromTo(T from, T to) {
        mFrom = from;
        mTo = to;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<List<T>> select(Index<T> index) {
        // An ordered index answers through one range view of its tree. Any other index falls back
        // to the scan below, which returns the groups in whatever order that index keeps its keys.
        if (index instanceof EqualsAndGreaterIndex) {
            return ((EqualsAndGreaterIndex<T>) index).selectRange(mFrom, mTo);
        }
        List<List<T>> result = new ArrayList<>();
        for (Object key : index.keySet()) {
            // Unchecked cast: the keys must be comparable to the bounds, or compareTo throws
            // ClassCastException.
            if (isWithin((T) key)) {
                result.add(index.get(key));
            }
        }
        return result;
    }

    boolean isWithin(T key) {
        // Null keys never match. For example, bounds 3 and 7 take keys 3, 5 and 7, while a lower
        // bound of 3 with a null upper bound takes every key from 3 up.
        return key != null && (mFrom == null || key.compareTo(mFrom) >= 0) && (mTo == null || key.compareTo(mTo) <= 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Between<?> that = (Between<?>) o;
        return (mFrom != null ? mFrom.equals(that.mFrom) : that.mFrom == null)
                && (mTo != null ? mTo.equals(that.mTo) : that.mTo == null);
    }

    @Override
    public int hashCode() {
        int result = mFrom != null ? mFrom.hashCode() : 0;
        return 31 * result + (mTo != null ? mTo.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Between{" + mFrom + ".." + mTo + '}';
    }
}
