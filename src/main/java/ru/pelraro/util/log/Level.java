/*
 * Each level carries the matching android.util.Log priority, read through getValue; ALL carries 0,
 * which is below VERBOSE's 2.
 */
package ru.pelraro.util.log;

/**
 * Log levels in increasing severity; ALL is below every other level, so a handler constrained to
 * ALL lets every event through.
 */
public enum Level {
    ALL(0),
    V(android.util.Log.VERBOSE),
    D(android.util.Log.DEBUG),
    I(android.util.Log.INFO),
    W(android.util.Log.WARN),
    E(android.util.Log.ERROR);

    private final int mValue;

    Level(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
