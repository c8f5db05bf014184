/*
 * The step is parsed once, and getTime floors with integer division, e.g. step "1000" turns 2750
 * into 2000. Steps "0", "-5", "abc" or null leave durations unchanged.
 */
package ru.pelraro.analytics;

/**
 * Rounds measured durations down to steps of the given size, so that events carry a bucket
 * rather than an exact time. A step that is not a positive number disables the timer.
 */
public class AnalyticsTimer {

    private final long mStep;

    public AnalyticsTimer(String step) {
        long value;
        try {
            value = Long.parseLong(step);
        } catch (NumberFormatException e) {
            value = 0;
        }
        mStep = value;
    }

    public boolean isEnabled() {
        return mStep > 0;
    }

    public long getTime(long duration) {
        return isEnabled() ? duration / mStep * mStep : duration;
    }
}
