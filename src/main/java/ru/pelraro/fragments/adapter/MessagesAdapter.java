/*
 * Shows mail messages through MailItemsAdapter with the plain MailViewHolder row and keeps every
 * message visible. Its change observer listens to both folder and message content types, so the
 * accessor re-reads the list when either one changes. The current item is matched by mail message
 * id from the header info. A denied folder access is passed to the AccessCallBackHolder after the
 * base class has handled it.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.ViewGroup;

import ru.pelraro.fragments.mailbox.HeadersAccessor;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.mailbox.MailboxItemSource;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.folders.MailMessageIdMatcher;

/**
 * Mails of a search or a virtual folder: they come from several folders, so any change of mails
 * or folders re-reads the list; a lost access is reported to the screen's error delegate.
 */
public class MessagesAdapter extends MailItemsAdapter<MailMessage, MailViewHolder> {

    private final AccessCallBackHolder accessCallBackHolder;

    public MessagesAdapter(Context context, MailboxItemSource itemSource, AccessCallBackHolder accessCallBackHolder,
                           HeadersAccessor headersAccessor) {
        super(context, itemSource, headersAccessor);
        this.accessCallBackHolder = accessCallBackHolder;
    }

    @Override
    protected boolean isItemVisible(MailMessage item) {
        // No message is filtered out here: every item the source gives is shown.
        return true;
    }

    @Override
    protected MailViewHolder createViewHolder(ViewGroup parent) {
        return new MailViewHolder(parent);
    }

    @Override
    protected ChangeObserver createChangeObserver(HeadersAccessor headersAccessor) {
        return new ChangeObserver(headersAccessor, MailBoxFolder.CONTENT_TYPE, MailMessage.CONTENT_TYPE);
    }

    @Override
    protected ItemMatcher<MailMessage> createMatcher(MailViewFragment.HeaderInfo<?> headerInfo) {
        // The row whose message id equals the header info's message id is treated as the current
        // one.
        return new MailMessageIdMatcher(headerInfo.getMailMessageId());
    }

    @Override
    public void onCurrentFolderAccessDenied() {
        super.onCurrentFolderAccessDenied();
        accessCallBackHolder.onAccessibilityException();
    }
}
