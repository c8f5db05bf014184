package ru.pelraro.fragments.adapter;

/**
 * Places the rows of an inserted source among the rows of the main source.
 */
public interface PositionsPolicy {

    /**
     * The number of main rows the index-th inserted row goes after, or -1 when it is not shown.
     */
    int getAnchor(int index, int mainCount);
}
