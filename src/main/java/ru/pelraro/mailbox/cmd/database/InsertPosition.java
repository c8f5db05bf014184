/*
 * Three placement outcomes, with UNKNOWN for any case that is neither of the other two.
 */
package ru.pelraro.mailbox.cmd.database;

/**
 * Where a merged-in message landed relative to the messages stored before the merge.
 */
public enum InsertPosition {
    ABOVE_ALL,
    BELOW_NEWEST,
    UNKNOWN
}
