/*
 * Composes a forward. The recipients start empty, the subject gets a forward prefix and the
 * original is requested as HTML. The content block starts in EMPTY_CONTENT. The first time the
 * content is ready with an original present, the block switches to CLOSED, which makes it visible,
 * and the original is quoted under an empty body together with the linked attachment list. The
 * original's attachments are restored after the base class has filled the fields, and the queued
 * message is marked FORWARD.
 */
package ru.pelraro.fragments.mailbox.newmail;

import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.database.SelectMailContent;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageType;
import ru.pelraro.share.NewMailParameters;
import ru.pelraro.util.SubjectPrefixer;

/**
 * A forward: no recipients yet, "Fwd:" subject, the original with its header and attachment list
 * below.
 */
public class ForwardFragmentFactory extends BaseNewMailFragment {

    public static ForwardFragmentFactory newInstance(NewMailParameters parameters) {
        ForwardFragmentFactory fragment = new ForwardFragmentFactory();
        fragment.setArguments(createArguments(parameters, SelectMailContent.ContentType.HTML));
        return fragment;
    }

    @Override
    protected ContentBlockState getInitialContentBlockState() {
        return ContentBlockState.EMPTY_CONTENT;
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // The state check makes the quote load only once. After the switch to CLOSED, or after the
        // user deletes the block, later calls skip it, and so does a saved state restored in
        // onCreate.
        if (messageContent != null && getContentBlockState() == ContentBlockState.EMPTY_CONTENT) {
            setContentBlockState(ContentBlockState.CLOSED);
            loadBody(getBodyFactory(), HtmlBodyFactory.BodyContent.empty(),
                    HtmlBodyFactory.AttachMetadata.of(getLinkedAttachMetadata()), messageContent);
        }
    }

    @Override
    protected void onFieldsRestored() {
        super.onFieldsRestored();
        // restoreAttachments runs only after the base class has put the recipients and subject
        // into the views.
        restoreAttachments();
    }

    @Override
    protected String formatSubject(String text) {
        return new SubjectPrefixer(text).addForwardPrefix().getSubject();
    }

    @NonNull
    @Override
    protected HtmlBodyFactory getBodyFactory() {
        // This factory is used for the content block preview. It is also used for the sent body,
        // unless getBodyHtml switches to the DELETE factory because the block was deleted or there
        // is no original.
        return HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_FORWARD;
    }

    @Override
    protected SendMessageType getSendMessageType() {
        return SendMessageType.FORWARD;
    }
}
