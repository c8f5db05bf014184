/*
 * Keeps an ArrayList sorted by a comparator. insert finds the slot with a binary search that
 * passes over equal elements, so equal items stay in the order they arrived, and binarySearch
 * looks elements up with the same comparator. The order holds only while elements enter through
 * add or insert; the inherited positional methods are not overridden.
 */
package ru.pelraro.utils.datastructures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * List kept in comparator order (natural order by default): add and insert put each element after
 * the elements equal to it.
 */
public class SortedList<T> extends ArrayList<T> {

    private final Comparator<? super T> mComparator;

    public SortedList() {
        this(new NaturalOrderComparator<T>());
    }

    public SortedList(Comparator<? super T> comparator) {
        mComparator = comparator;
    }

    @Override
    public boolean add(T element) {
        insert(element);
        return true;
    }

    /**
     * Inserts the element in order and returns its index.
     */
    public int insert(T element) {
        // This is an upper-bound search. For [1, 3, 3, 5] and element 3, middle 2 holds 3 so low
        // becomes 3, then middle 3 holds 5 so high becomes 3, and the 3 goes in at index 3.
        int low = 0;
        int high = size();
        while (low < high) {
            // The unsigned shift halves the sum without going negative if low + high overflows.
            int middle = (low + high) >>> 1;
            if (mComparator.compare(get(middle), element) <= 0) {
                low = middle + 1;
            } else {
                high = middle;
            }
        }
        super.add(low, element);
        return low;
    }

    /**
     * Index of an element equal to the given one in comparator order, or -(insertion point) - 1.
     */
    public int binarySearch(T element) {
        // When several equal elements are present, the index returned may be any one of them.
        return Collections.binarySearch(this, element, mComparator);
    }
}
