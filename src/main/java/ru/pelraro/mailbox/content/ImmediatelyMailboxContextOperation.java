/*
 * An operation on the current mailbox context, started by a single submit() call.
 */
package ru.pelraro.mailbox.content;

/**
 * An operation on the current mailbox that reports its result as soon as it is submitted.
 */
public interface ImmediatelyMailboxContextOperation {

    void submit();
}
