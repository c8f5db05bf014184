/*
 * An immutable pair of one page of items and a total that can exceed the page size, for example 20
 * items out of a total of 143.
 */
package ru.pelraro.mailbox.cmd.server;

import java.util.List;

/**
 * One page of a server list (messages of a folder, search hits) with the list's full size.
 */
public class MailItemsResult<T> {

    private final List<T> mItems;
    private final int mTotalCount;

    public MailItemsResult(List<T> items, int totalCount) {
        mItems = items;
        mTotalCount = totalCount;
    }

    public List<T> getItems() {
        return mItems;
    }

    public int getTotalCount() {
        return mTotalCount;
    }
}
