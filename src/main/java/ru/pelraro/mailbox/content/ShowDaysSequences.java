/*
 * Factory for ShowDaysSequence instances; its constructor is private, so it cannot be
 * instantiated. Callers get either a predefined sequence built from start days, a step and an end,
 * or one shared empty sequence. The empty sequence contains no day and reports no index.
 */
package ru.pelraro.mailbox.content;

import java.io.Serializable;
import java.util.Collection;

public final class ShowDaysSequences {

    private ShowDaysSequences() {
    }

    public static ShowDaysSequence newPredefinedDaysSequence(Collection<Integer> startDays, int step, int end) {
        return new PredefinedDaysSequence(startDays, step, end);
    }

    public static ShowDaysSequence newEmptySequence() {
        // Returns the same instance on every call. This is fine because the empty sequence holds
        // no state.
        return EMPTY_SEQUENCE;
    }

    /**
     * Assigned during class initialization, which completes before any static method runs, so
     * newEmptySequence never returns null despite the field appearing below it.
     */
    private static final ShowDaysSequence EMPTY_SEQUENCE = new EmptySequence();

    private static class EmptySequence implements Serializable, ShowDaysSequence {

        @Override
        public boolean isDayWithinSequence(int day) {
            return false;
        }

        @Override
        public int getIndexWithinSequence(int day) {
            // -1 marks a day that is not in the sequence; here no day ever is.
            return -1;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }
    }
}
