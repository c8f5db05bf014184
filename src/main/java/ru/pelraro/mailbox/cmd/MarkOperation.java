/*
 * Pairs each mark with a bit index and a value. UNREAD_SET and UNREAD_UNSET share bit 0, and
 * FLAG_SET and FLAG_UNSET share bit 1; the two marks of a pair differ only in value.
 */
package ru.pelraro.mailbox.cmd;

/**
 * A mark a user puts on mails or threads: the flag (bit) it changes and the value it sets.
 */
public enum MarkOperation {
    UNREAD_SET(0, true),
    UNREAD_UNSET(0, false),
    FLAG_SET(1, true),
    FLAG_UNSET(1, false);

    private final int mBit;
    private final boolean mValue;

    MarkOperation(int bit, boolean value) {
        mBit = bit;
        mValue = value;
    }

    /**
     * Index of the local-changes bit this mark records: 0 unread, 1 flagged.
     */
    public int getBit() {
        return mBit;
    }

    /**
     * The value the mark gives its bit: true sets it, false clears it.
     */
    public boolean getValue() {
        return mValue;
    }
}
