/*
 * Wraps an int mask, built only through Builder, and answers per-bit queries.
 */
package ru.pelraro.mailbox.content;

/**
 * Reads the bits of a local-changes mask: each bit marks a kind of change made here and not yet
 * confirmed by the server (0 read state, 1 flag, 2 move, 4 spam or not spam, 8 unsubscribe).
 */
public class ChangesBitmask {

    private final int mBitmask;

    private ChangesBitmask(int bitmask) {
        mBitmask = bitmask;
    }

    /**
     * Tests the bit at the given index. For mask 5 (binary 101), indices 0 and 2 give true and
     * index 1 gives false. Java uses only the low five bits of an int shift count, so index 32
     * reads bit 0 again.
     */
    public boolean getBit(int index) {
        return (mBitmask & (1 << index)) != 0;
    }

    public static class Builder {
        private final int mBitmask;

        public Builder(int bitmask) {
            mBitmask = bitmask;
        }

        public ChangesBitmask build() {
            return new ChangesBitmask(mBitmask);
        }
    }
}
