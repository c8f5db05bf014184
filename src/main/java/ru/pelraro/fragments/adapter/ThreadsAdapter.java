/*
 * Lists a folder's thread representations through ThreadItemAdapter and hides threads with no
 * messages. Changes to folder or thread content make the accessor re-read the list. A thread row
 * is current when its last message id equals the header info's message id.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.fragments.mailbox.HeadersAccessor;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.mailbox.MailboxItemSource;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailThreadRepresentation;

/**
 * The threads of a folder, one row per thread with its message count.
 */
public class ThreadsAdapter extends ThreadItemAdapter<MailThreadRepresentation, ThreadsAdapter.ThreadViewHolder> {

    public ThreadsAdapter(Context context, MailboxItemSource itemSource, HeadersAccessor headersAccessor) {
        super(context, itemSource, headersAccessor);
    }

    @Override
    protected boolean isItemVisible(MailThreadRepresentation item) {
        // Example: a thread whose messages have all been removed has a count of 0 and is not
        // shown.
        return item.getMessagesCount() > 0;
    }

    @Override
    protected ThreadViewHolder createViewHolder(ViewGroup parent) {
        return new ThreadViewHolder(parent);
    }

    @Override
    protected ChangeObserver createChangeObserver(HeadersAccessor headersAccessor) {
        return new ChangeObserver(headersAccessor, MailBoxFolder.CONTENT_TYPE, MailThreadRepresentation.CONTENT_TYPE);
    }

    /**
     * headerInfo is final so the anonymous matcher can read it on every later match.
     */
    @Override
    protected ItemMatcher<MailThreadRepresentation> createMatcher(final MailViewFragment.HeaderInfo<?> headerInfo) {
        return new ItemMatcher<MailThreadRepresentation>() {
            @Override
            public boolean matches(MailThreadRepresentation item) {
                // TextUtils.equals treats two nulls as equal, so a thread with no last message id
                // matches header info that has no message id.
                return TextUtils.equals(item.getLastMessageId(), headerInfo.getMailMessageId());
            }
        };
    }

    public static class ThreadViewHolder extends MailItemViewHolder {
        public ThreadViewHolder(ViewGroup parent) {
            // Uses the same layout as single mail rows.
            super(parent, R.layout.mail_list_item);
        }
    }
}
