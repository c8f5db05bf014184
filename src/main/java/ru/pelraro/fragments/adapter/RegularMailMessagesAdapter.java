/*
 * Specializes MailItemsAdapter for ordinary mail messages. Every message is visible and rows use
 * MailViewHolder. Changes are watched for three content types: the folder list, the message list
 * and a single message. A header is matched to its row by the mail message id.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.ViewGroup;

import ru.pelraro.fragments.mailbox.HeadersAccessor;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.mailbox.MailboxItemSource;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.folders.MailMessageIdMatcher;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "RegularMailMessagesAdapter")
public class RegularMailMessagesAdapter extends MailItemsAdapter<MailMessage, MailViewHolder> {

    private static final Log log = Log.getLog(RegularMailMessagesAdapter.class);

    public RegularMailMessagesAdapter(Context context, MailboxItemSource itemSource, HeadersAccessor headersAccessor) {
        super(context, itemSource, headersAccessor);
    }

    @Override
    protected boolean isItemVisible(MailMessage item) {
        // No message is filtered out of this adapter.
        return true;
    }

    @Override
    protected MailViewHolder createViewHolder(final ViewGroup parent) {
        return new MailViewHolder(parent);
    }

    @Override
    protected MailItemsAdapter<MailMessage, MailViewHolder>.ChangeObserver createChangeObserver(HeadersAccessor headersAccessor) {
        // Watches the folder list, the message list and single-message content types.
        return new ChangeObserver(headersAccessor, "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message");
    }

    @Override
    protected BaseMailMessagesAdapter.ItemMatcher<MailMessage> createMatcher(MailViewFragment.HeaderInfo<?> headerInfo) {
        // Builds a matcher from the header's mail message id, so a header matches the message with
        // that id.
        return new MailMessageIdMatcher(headerInfo.getMailMessageId());
    }
}
