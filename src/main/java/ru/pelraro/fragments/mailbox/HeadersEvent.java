/*
 * Base for events that run against a mailbox fragment and read mail headers through an entity
 * manager factory. It keeps the factory for subclasses and reaches the fragment's receiver, which
 * exposes the list adapters, through the fragment held by the parent event.
 */
package ru.pelraro.fragments.mailbox;

import java.io.Serializable;

import javax.annotation.CheckForNull;

import ru.pelraro.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.fragments.adapter.ItemAdapter;
import ru.pelraro.fragments.adapter.ItemHolder;
import ru.pelraro.mailbox.content.EntityManagerFactory;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailItem;

public abstract class HeadersEvent<T extends MailItem<?>, ID extends Serializable, V extends HeadersEvent.AdapterSource<T>>
        extends FragmentAccessEvent<MailboxFragment<V>> {

    private static final long serialVersionUID = 6553344752490141205L;
    private EntityManagerFactory<T, ID> mModelFactory;

    protected HeadersEvent(MailboxFragment<V> mailboxFragment, EntityManagerFactory<T, ID> modelFactory) {
        super(mailboxFragment);
        mModelFactory = modelFactory;
    }

    EntityManagerFactory<T, ID> getFactory() {
        return mModelFactory;
    }

    /**
     * Returns null when the fragment is no longer available, so every caller must check the
     * result.
     */
    @CheckForNull
    public V getReceiver() {
        MailboxFragment<V> fragment = getFragment();
        return fragment != null ? fragment.getReceiver() : null;
    }

    /**
     * For code paths where a missing fragment is an error: it throws instead of returning null.
     */
    public V getReceiverOrThrow() {
        MailboxFragment<V> fragment = getFragment();
        if (fragment == null) {
            throw createAccessNullPointerException("getReceiverOrThrow()");
        }
        return fragment.getReceiver();
    }

    /**
     * Gives events both the mail message adapter and the general item adapter of the list.
     */
    public interface AdapterSource<T extends MailItem<?>> {
        BaseMailMessagesAdapter<T, ?> getAdapter();
        ItemAdapter<? extends ItemHolder<?>> getItemAdapter();
    }
}
