/*
 * Answers, for the n-th inserted row, after how many main rows it goes, with -1 meaning there is
 * no such row.
 */
package ru.pelraro.fragments.adapter;

/**
 * Banner placement from the ad settings: the first banner at `first`, then one every `interval`
 * rows, and none at all while the list holds fewer than `letterInjectionMin` mails.
 */
public class IntervalPositionsPolicy implements PositionsPolicy {

    private final int first;
    private final int interval;
    private final int letterInjectionMin;

    public IntervalPositionsPolicy(int first, int interval, int letterInjectionMin) {
        this.first = first;
        this.interval = interval;
        this.letterInjectionMin = letterInjectionMin;
    }

    /**
     * With first 3, interval 5, minimum 10 and 12 mails, indexes 0, 1 and 2 give 3, 8 and -1 (13
     * is past the end); a non-positive interval allows only index 0.
     */
    @Override
    public int getAnchor(int index, int mainCount) {
        if (mainCount < letterInjectionMin || index > 0 && interval <= 0) {
            return -1;
        }
        int anchor = first + index * interval;
        return anchor <= mainCount ? anchor : -1;
    }
}
