/*
 * Lets a transfer ask whether shrinking should keep going.
 */
package ru.pelraro.mailbox.content.update;

public interface ShrinkTerminationCondition {
    boolean shouldContinueShrink();
}
