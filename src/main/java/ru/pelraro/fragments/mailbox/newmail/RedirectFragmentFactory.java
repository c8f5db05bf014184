/*
 * Builds the compose screen for a redirect. The arguments ask for the mail's content as HTML, and
 * the content block starts empty. Once content arrives, the body is loaded a single time through
 * the redirect body factory, with an empty body text and no attachment data. The send type passed
 * on is always REDIRECT.
 */
package ru.pelraro.fragments.mailbox.newmail;

import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.database.SelectMailContent;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageType;
import ru.pelraro.share.NewMailParameters;

/**
 * A redirect: the original goes on unchanged to new recipients, with its own subject.
 */
public class RedirectFragmentFactory extends BaseNewMailFragment {

    public static RedirectFragmentFactory newInstance(NewMailParameters parameters) {
        RedirectFragmentFactory fragment = new RedirectFragmentFactory();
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
        // The EMPTY_CONTENT check limits the load to one time: the state becomes CLOSED before
        // loadBody, so a later onContentReady call skips this branch.
        if (messageContent != null && getContentBlockState() == ContentBlockState.EMPTY_CONTENT) {
            setContentBlockState(ContentBlockState.CLOSED);
            loadBody(getBodyFactory(), HtmlBodyFactory.BodyContent.empty(), HtmlBodyFactory.AttachMetadata.empty(), messageContent);
        }
    }

    @NonNull
    @Override
    protected HtmlBodyFactory getBodyFactory() {
        return HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_REDIRECT;
    }

    @Override
    protected SendMessageType getSendMessageType() {
        return SendMessageType.REDIRECT;
    }
}
