/*
 * Shows a thread's mail messages with the plain MailViewHolder row and filters none of them. Its
 * change observer listens to the message and thread representation content types, so the accessor
 * re-reads the list when either one changes. The current item is matched by message id. A denied
 * folder access is passed to the AccessCallBackHolder after the base class has handled it.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.ViewGroup;

import ru.pelraro.fragments.mailbox.HeadersAccessor;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.mailbox.MailboxItemSource;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.folders.MailMessageIdMatcher;

/**
 * The mails of one thread; a lost access to the thread is reported to the screen's error
 * delegate.
 */
public class ThreadMessagesAdapter extends MailItemsAdapter<MailMessage, MailViewHolder> {

    private final AccessCallBackHolder accessCallBackHolder;

    /**
     * Unlike MessagesAdapter, this constructor takes the accessor before the callback holder.
     */
    public ThreadMessagesAdapter(Context context, MailboxItemSource itemSource, HeadersAccessor headersAccessor,
                                 AccessCallBackHolder accessCallBackHolder) {
        super(context, itemSource, headersAccessor);
        this.accessCallBackHolder = accessCallBackHolder;
    }

    @Override
    protected boolean isItemVisible(MailMessage item) {
        return true;
    }

    @Override
    protected MailViewHolder createViewHolder(ViewGroup parent) {
        return new MailViewHolder(parent);
    }

    @Override
    protected ChangeObserver createChangeObserver(HeadersAccessor headersAccessor) {
        // Folder content is not observed here, unlike MessagesAdapter; only message and thread
        // changes trigger a re-read.
        return new ChangeObserver(headersAccessor, MailMessage.CONTENT_TYPE, MailThreadRepresentation.CONTENT_TYPE);
    }

    @Override
    protected ItemMatcher<MailMessage> createMatcher(MailViewFragment.HeaderInfo<?> headerInfo) {
        // The row whose message id equals the header info's message id is the current one.
        return new MailMessageIdMatcher(headerInfo.getMailMessageId());
    }

    @Override
    public void onCurrentFolderAccessDenied() {
        super.onCurrentFolderAccessDenied();
        accessCallBackHolder.onAccessibilityException();
    }
}
