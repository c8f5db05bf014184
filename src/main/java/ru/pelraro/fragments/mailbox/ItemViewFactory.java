package ru.pelraro.fragments.mailbox;

import android.content.Context;

import ru.pelraro.fragments.mailbox.newmail.SendAction;
import ru.pelraro.utils.Locator;

public abstract class ItemViewFactory<T extends MessageViewHost> {

    /**
     * Resolves the concrete factory registered with the Locator for this context.
     */
    public static ItemViewFactory from(Context context) {
        return Locator.from(context).locate(ItemViewFactory.class);
    }

    public abstract MailWebViewClient<T> get(T item, SendAction sendAction, MailWebViewClient.AttachSource attachSource);

}
