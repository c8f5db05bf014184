package ru.pelraro.mailbox.content;

import java.util.ArrayList;
import java.util.List;

public class RangeSequenceCalculator {

    private final double mEnd;
    private final double mStart;
    private final double mMedian;
    private final long mCountOfRanges;
    private final Range mLargestRange;
    private final List<Range> mRanges;
    public static final long DEF_COUNT_OF_RANGES = 100;

    public RangeSequenceCalculator(double median, double start, double end) {
        this(median, start, end, DEF_COUNT_OF_RANGES);
    }

    /**
     * Rejects start > end, but does not check count; a count of 1 makes the piece count zero, so
     * the width division gives NaN and only the largest range is returned.
     */
    public RangeSequenceCalculator(double median, double start, double end, long count) {
        if (start > end) {
            throw new IllegalArgumentException("mStart > mEnd");
        }

        mMedian = median;
        mStart = start;
        mEnd = end;
        // The stored count is one less than requested because the largest range is added as one
        // more element (first when the median is after the middle, last otherwise); a count of 100
        // yields 99 equal pieces plus the largest range.
        mCountOfRanges = count - 1;
        mLargestRange = calcLargestRangeImmediately();
        mRanges = calcRangesImmediately();
    }

    public boolean isAfterMiddle() {
        double middle = mStart + (mEnd - mStart) / 2d;
        return mMedian > middle;
    }

    public boolean isBeforeMiddle() {
        return !isAfterMiddle();
    }

    /**
     * The point that makes the median the centre of the span between it and the nearer edge: for
     * start 0, end 10 and median 7 (after the middle) it is 10 - 3*2 = 4, so [4, 10] is centred on
     * 7; for median 2 it is 0 + 2*2 = 4, so [0, 4] is centred on 2.
     */
    private double getDuplicatedMedianIntervalPoint() {
        double result;
        if (isAfterMiddle()) {
            result = mEnd - (mEnd - mMedian) * 2d;
        } else {
            result = mStart + (mMedian - mStart) * 2d;
        }
        return result;
    }

    public Range getLargestRange() {
        return mLargestRange;
    }

    /**
     * The largest range is the span on the side away from the median: from start to the point
     * when the median is after the middle ([0, 4] for 0..10 and median 7), otherwise from the
     * point to end ([4, 10] for median 2). The rest, centred on the median, is cut into the fine
     * equal ranges.
     */
    private Range calcLargestRangeImmediately() {
        double median = getDuplicatedMedianIntervalPoint();
        return isAfterMiddle() ? new Range(mStart, median) : new Range(median, mEnd);
    }

    private List<Range> getRangeSequenceInternal() {
        if (mLargestRange == null) {
            throw new NullPointerException("mLargestRange must be initialized before sequence computation");
        }
        // The leftover span is whatever the largest range does not cover, and it is split evenly
        // into the remaining pieces.
        Range emptyRange = isAfterMiddle() ? new Range(mLargestRange.x2, mEnd) :
                new Range(mStart, mLargestRange.x1);
        double rangeWidth = emptyRange.width() / mCountOfRanges;
        List<Range> result = new ArrayList<>();
        for (int i = 0; i < mCountOfRanges; i++) {
            // Clamping to [start, end] guards against floating-point drift pushing the outer edge
            // past the interval.
            double begin = Math.max(mStart, i * rangeWidth + emptyRange.x1);
            double end = Math.min(mEnd, (i + 1) * rangeWidth + emptyRange.x1);
            Range range = new Range(begin, end);
            result.add(range);
        }
        return result;
    }

    public List<Range> getRangeSequence() {
        return mRanges;
    }

    private List<Range> calcRangesImmediately() {
        // Whether the largest range goes first or last depends on which side of the interval it
        // covers, so the list stays in ascending order.
        List<Range> result = new ArrayList<>(getRangeSequenceInternal());
        Range largest = getLargestRange();
        if (isAfterMiddle()) {
            result.add(0, largest);
        } else {
            result.add(largest);
        }
        return result;
    }

    /**
     * Returns each range start plus the final end, so n ranges produce n + 1 points.
     */
    public List<Double> getRangePoints() {
        List<Double> points = new ArrayList<>();
        List<Range> ranges = getRangeSequence();
        for (Range range : ranges) {
            points.add(range.x1);
        }
        points.add(mEnd);
        return points;
    }

    /**
     * Note that x2 is declared before x1; the constructor still takes x1 first.
     */
    public final static class Range {

        public final double x2;
        public final double x1;

        public Range(double x1, double x2) {
            this.x1 = x1;
            this.x2 = x2;
        }

        public double width() {
            return x2 - x1;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Range{");
            sb.append("width =").append(width());
            sb.append(", mX1=").append(x1);
            sb.append(", mX2=").append(x2);
            sb.append('}');
            return sb.toString();
        }
    }

}
