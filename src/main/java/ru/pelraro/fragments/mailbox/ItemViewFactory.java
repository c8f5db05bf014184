/*
 * Abstract factory, looked up through the context's locator, that builds the MailWebViewClient for
 * a message view from the item, its content and an attachment source.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;

import ru.pelraro.fragments.mailbox.newmail.MessageContent;
import ru.pelraro.utils.Locator;

public abstract class ItemViewFactory<T extends EventFragment> {

    /**
     * Returns whatever subclass the locator has bound for ItemViewFactory, as a raw type.
     */
    public static ItemViewFactory from(Context context) {
        return Locator.from(context).locate(ItemViewFactory.class);
    }

    /**
     * The factory the app registers: every message view gets a {@link MailWebViewClient}.
     */
    public static class Default extends ItemViewFactory<EventFragment> {
        @Override
        public MailWebViewClient<EventFragment> get(EventFragment item, MessageContent messageContent,
                                                   MailWebViewClient.AttachSource attachSource) {
            return new MailWebViewClient<>(item, messageContent, attachSource);
        }
    }

    /**
     * Implementations receive the item, its message content and the attach source, and return a
     * client built from them.
     */
    public abstract MailWebViewClient<T> get(T item, MessageContent messageContent, MailWebViewClient.AttachSource attachSource);

}
