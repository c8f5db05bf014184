/*
 * One replaceable slot; the field is volatile, so filters set on one thread are seen at once by
 * readers on others.
 */
package ru.pelraro;

import ru.pelraro.mailbox.content.pushfilters.FilterAccessor;

/**
 * Keeps the push filters last loaded from the database; empty until the first load ends.
 */
public class PushFiltersHolder {

    private volatile FilterAccessor mFilters = new FilterAccessor();

    public void setFilters(FilterAccessor filters) {
        mFilters = filters;
    }

    public FilterAccessor getFilters() {
        return mFilters;
    }
}
