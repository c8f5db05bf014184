/*
 * Places meta thread rows by a stored list of anchors, hiding any whose anchor lies beyond the
 * main rows now shown or beyond itemCount.
 */
package ru.pelraro.fragments.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Meta threads go where the loader placed them: the index-th one after positions[index] mails,
 * as long as that many of the itemCount mails they were placed among are in the list.
 */
public class MetaThreadsPositions implements PositionsPolicy {

    private List<Integer> positions = new ArrayList<>();
    private int itemCount;

    public void setPositions(List<Integer> positions) {
        // Copied, so later changes to the caller's list do not move rows.
        this.positions = new ArrayList<>(positions);
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public int getAnchor(int index, int mainCount) {
        if (index >= positions.size()) {
            return -1;
        }
        int anchor = positions.get(index);
        // Example: positions [0, 5, 30], itemCount 30, mainCount 12. Index 1 gives 5, and index 2
        // gives -1 because 30 exceeds min(12, 30) = 12.
        return anchor <= Math.min(mainCount, itemCount) ? anchor : -1;
    }
}
