/*
 * The states a send progress report can carry.
 */
package ru.pelraro.mailapp.service.sendmessage;

/**
 * The state of the send queue a progress report tells of.
 */
public enum NotificationType {
    /**
     * A message is being sent.
     */
    SENDING,
    /**
     * A message was sent and left the queue.
     */
    SENT,
    // No connection: the message waits in the queue.
    WAITING,
    // This message failed; the queue goes on with the next one.
    SKIPPABLE_ERROR,
    /**
     * This message failed and no other message is queued.
     */
    ERROR,
    // The account signed out: its reports go away.
    LOGOUT
}
