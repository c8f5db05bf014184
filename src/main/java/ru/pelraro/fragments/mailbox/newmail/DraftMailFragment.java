/*
 * Reopens a saved draft in the compose screen. Subject and body are kept as stored, Bcc is filled
 * from the loaded message content, and the message is sent with the DRAFT type and the loaded
 * message's id. Most overrides read messageContent, so they assume the draft content has already
 * loaded; only canClose and isMessageContentLoaded check it for null.
 */
package ru.pelraro.fragments.mailbox.newmail;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

import ru.pelraro.mailbox.cmd.database.SelectMailContent;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageType;
import ru.pelraro.share.NewMailParameters;
import ru.pelraro.utils.NetworkUtils;
import ru.pelraro.utils.address.AddressEntry;
import ru.pelraro.utils.address.AddressParser;

public class DraftMailFragment extends BaseNewMailFragment {

    public static DraftMailFragment newInstance(NewMailParameters parameters) {
        DraftMailFragment fragment = new DraftMailFragment();

        fragment.setArguments(createArguments(parameters, SelectMailContent.ContentType.HTML,
                SelectMailContent.ContentType.PLAIN_TEXT));

        return fragment;
    }

    @Override
    public boolean canClose() {
        // When offline, or before the content loads, the screen closes without the base-class
        // check.
        if (NetworkUtils.isNetworkConnected(getActivity()) && messageContent != null) {
            return super.canClose();
        }
        return true;
    }

    @Override
    protected boolean isMessageContentLoaded() {
        return messageContent != null;
    }

    @Override
    protected void fillBody(String draftSubject) {
        // A body that begins with the signature separator gets two leading newlines, which gives
        // it the blank-line-then-"--" shape that HtmlBodyFactory.getSubscription searches for;
        // draftSubject is not used here.
        if (bodyText != null && bodyText.startsWith("--\n")) {
            bodyText = "\n\n" + bodyText;
        }
        bodyView.setText(new SpannableStringBuilder(bodyText), TextView.BufferType.SPANNABLE);
    }

    @Override
    protected void fillFields() {
        super.fillFields();
        bccRecipients = getBccRecipients();
        updateBccVisibility();
    }

    private AddressEntry[] getBccRecipients() {
        return AddressParser.parse(messageContent.getBcc());
    }

    @Override
    protected boolean canSaveAttachments() {
        // Attachments are saved only when at least one entry exists.
        return super.canSaveAttachments() && getAttachmentsController().getAttachEntries().size() != 0;
    }

    @Override
    protected SendMessageType getSendMessageType() {
        return SendMessageType.DRAFT;
    }

    @Override
    protected String getSourceMessageId() {
        return messageContent.getId();
    }

    @Override
    protected String formatSubject(String text) {
        return text;
    }

    @Override
    protected void onFieldsRestored() {
        super.onFieldsRestored();
        restoreAttachments();
    }
}
