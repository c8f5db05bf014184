/*
 * Decides which days belong to a display sequence: a sorted set of start days, then days every
 * mStep after the last start, up to mEnd. getIndexWithinSequence maps a day to its position in the
 * sequence, or to NO_DAY (-1), and isDayWithinSequence only tests for a non-negative index.
 * isEmpty() always returns false.
 */
package ru.pelraro.mailbox.content;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

import ru.pelraro.mailbox.content.cache.SortedUniqueList;

public class PredefinedDaysSequence implements Serializable, ShowDaysSequence {
    private static final int NO_DAY = -1;
    private final SortedUniqueList<Integer> mStartDays = new SortedUniqueList<>();
    private final int mStep;
    private final int mEnd;

    public PredefinedDaysSequence(Collection<Integer> startDays, int step, int end) {
        // An empty collection falls back to a single start day of 1, so the list always has a last
        // element for the step lookup.
        if (startDays.isEmpty()) {
            mStartDays.add(1);
        } else {
            mStartDays.addAll(startDays);
        }
        mStep = step;
        mEnd = end;
    }

    @Override
    public boolean isDayWithinSequence(int day) {
        return getIndexWithinSequence(day) >= 0;
    }

    @Override
    public int getIndexWithinSequence(int day) {
        int index;
        // A day below 0 or above mEnd gives NO_DAY, even when it is listed among the start days.
        final boolean withinRange = day <= mEnd && day >= 0;
        if (!withinRange) {
            index = NO_DAY;
        } else {
            // A hit gives the day's position among the sorted start days. For example, with starts
            // {1,3}, day 3 gives index 1.
            index = Collections.binarySearch(mStartDays, day);
            if (index < 0) {
                int lastIndex = mStartDays.size() - 1;
                // Beyond the start days, days continue in steps from the last start; starts {1,3},
                // step 7: day 17 has diff 14, index 2+1=3.
                // A step of 0 or less (e.g. a config without one) has no continuation.
                int diff = day - mStartDays.get(lastIndex);
                if (mStep > 0 && diff > 0 && diff % mStep == 0) {
                    index = diff / mStep + lastIndex;
                } else {
                    index =  NO_DAY;
                }
            }
        }
        return index;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String toString() {
        return "ShowDaysSequence{" +
                "mStartDays=" + mStartDays +
                ", mStep=" + mStep +
                ", mEnd=" + mEnd +
                '}';
    }
}
