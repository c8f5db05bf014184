/*
 * Base for mailbox screens that expose, through getReceiver, the object their list's header events
 * deliver results to.
 */
package ru.pelraro.fragments.mailbox;

/**
 * A mailbox screen whose header events hand their results to the receiver of the list it shows.
 *
 * @param <V> what the header events of the shown list need of it
 */
public abstract class MailboxFragment<V> extends SnackbarAdvertisingFragment {

    public abstract V getReceiver();
}
