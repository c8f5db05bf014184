/*
 * Strategy that moves data between two endpoints and returns a result.
 */
package ru.pelraro.mailbox.content.update;

public interface Transfer<V, P> {
    V transfer(P from, P to, ShrinkTerminationCondition timeLimitCondition);
}
