/*
 * Immutable value object holding three bandwidth limits, built through the nested Builder and
 * compared by value. The poor, moderate and good getters return the primary, secondary and number
 * fields in that order.
 */
package ru.pelraro;

/**
 * The three numeric settings of the configuration: the upper bandwidth limits (kbps) of the poor
 * (primary), moderate (secondary) and good (number) connection classes.
 */
public class AppSettings implements BandwidthConstants {

    private final int mPrimary;
    private final int mSecondary;
    private final int mNumber;

    private AppSettings(int primary, int secondary, int number) {
        mPrimary = primary;
        mSecondary = secondary;
        mNumber = number;
    }

    @Override
    public int getPoorBandwidth() {
        return mPrimary;
    }

    @Override
    public int getModerateBandwidth() {
        return mSecondary;
    }

    @Override
    public int getGoodBandwidth() {
        return mNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof means an instance of a subclass never
        // equals an AppSettings.
        if (o == null || getClass() != o.getClass()) return false;
        AppSettings that = (AppSettings) o;
        return mPrimary == that.mPrimary && mSecondary == that.mSecondary && mNumber == that.mNumber;
    }

    @Override
    public int hashCode() {
        // Folds the three fields with the multiplier 31, so primary 1, secondary 2, number 3 gives
        // 31 * (31 * 1 + 2) + 3 = 1026; it agrees with equals because it uses the same three
        // fields.
        return 31 * (31 * mPrimary + mSecondary) + mNumber;
    }

    @Override
    public String toString() {
        return "AppSettings{poor=" + mPrimary + ", moderate=" + mSecondary + ", good=" + mNumber + '}';
    }

    public static class Builder {
        /**
         * Fields left unset stay 0, so build() with no setter calls gives all three limits 0.
         */
        private int mPrimary;
        private int mSecondary;
        private int mNumber;

        public Builder setPrimary(int primary) {
            mPrimary = primary;
            return this;
        }

        public Builder setSecondary(int secondary) {
            mSecondary = secondary;
            return this;
        }

        public Builder setNumber(int number) {
            mNumber = number;
            return this;
        }

        public AppSettings build() {
            return new AppSettings(mPrimary, mSecondary, mNumber);
        }
    }
}
