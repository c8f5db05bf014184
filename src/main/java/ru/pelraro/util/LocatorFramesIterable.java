/*
 * Looks up, at each iteration, the LogTagProvider that the Locator gives for the context and reads
 * its entries, so the lines are fetched anew each time. With no provider registered the source is
 * empty.
 */
package ru.pelraro.util;

import android.content.Context;

import java.util.Collections;
import java.util.Iterator;

import ru.pelraro.LogTagProvider;
import ru.pelraro.utils.Locator;

/**
 * The log entries kept in memory by the LogTagProvider registered in the Locator.
 */
class LocatorFramesIterable implements LogCollector.LogSource {
    private final Context mContext;

    LocatorFramesIterable(Context context) {
        mContext = context;
    }

    @Override
    public Iterator<String> iterator() {
        LogTagProvider provider = Locator.from(mContext).locate(LogTagProvider.class);
        return provider != null ? provider.getEntries().iterator() : Collections.<String>emptyList().iterator();
    }
}
