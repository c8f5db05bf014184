/*
 * Holds a low and a high integer fixed at construction, stored in atomics and exposed only through
 * getters. from returns the instance registered with the Locator for the context.
 */
package ru.pelraro;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import ru.pelraro.utils.Locator;

public class RangePair {

    private final AtomicInteger lowValue = new AtomicInteger(0);
    private final AtomicInteger highValue = new AtomicInteger(0);

    public RangePair(final int lowValue, final int highValue) {
        this.lowValue.set(lowValue);
        this.highValue.set(highValue);
    }

    public static RangePair from(Context context) {
        return Locator.from(context).locate(RangePair.class);
    }

    public int getLowValue() {
        return lowValue.get();
    }

    public int getHighValue() {
        return highValue.get();
    }
}
