/*
 * Exposes one getter that returns a message's server id as a string.
 */
package ru.pelraro.mailbox.content;

/**
 * Something that stands for one message on the server.
 */
public interface MailMessageId {

    String getMailMessageId();
}
