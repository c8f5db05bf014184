/*
 * Lists the stages of a stored outgoing message: editing, waiting in the queue, and four separate
 * failure kinds.
 */
package ru.pelraro.mailbox.cmd.sendmessage;

/**
 * Where a stored outgoing message stands: still being edited, queued, or failed in one of the
 * ways the send queue tells apart.
 */
public enum SendMessageState {
    EDIT,
    PENDING,
    SENDING_EXCEPTION_ERROR,
    BAD_MESSAGE_ERROR,
    NO_AUTH_ERROR,
    SERVER_ERROR
}
