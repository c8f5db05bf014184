/*
 * Tells whether a message is being sent or only stored as a draft.
 */
package ru.pelraro.mailbox.cmd.sendmessage;

/**
 * What a message is sent for: an ordinary send, or saving it as a draft.
 */
public enum SendMessageReason {
    SEND,
    SAVE_DRAFT
}
