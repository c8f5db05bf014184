/*
 * Contract for a day sequence: day membership, index lookup and emptiness check.
 */
package ru.pelraro.mailbox.content;

public interface ShowDaysSequence {

    boolean isDayWithinSequence(int day);

    int getIndexWithinSequence(int index);

    boolean isEmpty();
}
