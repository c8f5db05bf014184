/*
 * Lists an outgoing message's relation to another: new, reply, forward, redirect or draft.
 */
package ru.pelraro.mailbox.cmd.sendmessage;

/**
 * How an outgoing message relates to another one; the server is told it by name, in lower case.
 */
public enum SendMessageType {
    NEW_MAIL,
    REPLY,
    REPLY_ALL,
    FORWARD,
    REDIRECT,
    DRAFT
}
