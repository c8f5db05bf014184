/*
 * Narrows MailItemsAdapter to thread items, passing the context, item source and headers accessor
 * straight to the superclass without adding any behaviour.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;

import ru.pelraro.fragments.mailbox.HeadersAccessor;
import ru.pelraro.mailbox.MailboxItemSource;
import ru.pelraro.mailbox.content.MailThreadItem;

public abstract class ThreadItemAdapter<V extends MailThreadItem<?>, T extends MailItemViewHolder> extends MailItemsAdapter<V, T> {

    public ThreadItemAdapter(Context context, MailboxItemSource source,
                             HeadersAccessor accessor) {
        super(context, source, accessor);
    }
}
