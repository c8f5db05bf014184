/*
 * Bundles a list of meta threads, a list of integer positions and an item count into one value.
 * The lists are stored by reference, so changes the caller makes to them later show through the
 * getters.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;

import java.util.List;

public class MetaThreadsPosition {

    private final List<MetaThread> mMetaThreads;
    private final List<Integer> mPositions;
    private final int mItemCount;

    public MetaThreadsPosition(@NonNull List<MetaThread> metaThreads, @NonNull List<Integer> positions, int itemCount) {
        mMetaThreads = metaThreads;
        mPositions = positions;
        mItemCount = itemCount;
    }

    @NonNull
    public List<MetaThread> getMetaThreads() {
        return mMetaThreads;
    }

    @NonNull
    public List<Integer> getPositions() {
        return mPositions;
    }

    public int getItemCount() {
        return mItemCount;
    }
}
