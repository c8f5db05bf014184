/*
 * Adds what a list row needs to show a thread: the thread, its message count and its unread and
 * flagged state.
 */
package ru.pelraro.mailbox.content;

/**
 * A mail list item that stands for a whole thread.
 */
public interface MailThreadItem<ID extends Comparable<ID>> extends MailItem<ID> {

    MailThread getMailThread();

    int getMessagesCount();

    boolean isUnread();

    boolean isFlagged();
}
