/*
 * Uses the same anchor rule as IntervalPositionsPolicy but with no minimum list size: first 2 and
 * spacing 4 over 10 rows give anchors 2, 6 and 10, then -1.
 */
package ru.pelraro.fragments.adapter;

/**
 * The first inserted row goes after `first` main rows, each next one `spacing` main rows
 * later; (0, 0) puts every row on top of the list.
 */
public class ItemSpacing implements PositionsPolicy {

    private final int first;
    private final int spacing;

    public ItemSpacing(int first, int spacing) {
        this.first = first;
        this.spacing = spacing;
    }

    @Override
    public int getAnchor(int index, int mainCount) {
        int anchor = first + index * spacing;
        return anchor <= mainCount ? anchor : -1;
    }
}
