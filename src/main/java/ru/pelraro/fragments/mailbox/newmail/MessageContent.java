/*
 * A read-only view of the referenced message, which the header factory, the body factory and the
 * send parameters copy their values from.
 */
package ru.pelraro.fragments.mailbox.newmail;

/**
 * The message a new one refers to (replied to, forwarded, edited): its addresses, subject and
 * bodies.
 */
public interface MessageContent {

    String getFromFull();

    String getFrom();

    String getTo();

    String getCC();

    long getFullDate();

    String getSubject();

    String getBodyHTML();

    String getId();

    String getBcc();

    String getBodyPlain();
}
