/*
 * Builds the compose screen for a reply or reply-all. The arguments carry the new-mail parameters,
 * the HTML content type and the smart-reply parameters under ARG_SMART_REPLY, which subclasses
 * read back through getSmartReplyParams. After the base class fills the fields, empty recipient
 * lists are taken from the loaded mail. The body is loaded once when content is ready, and the
 * subject gets a reply prefix.
 */
package ru.pelraro.fragments.mailbox.newmail;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.mailbox.SmartReplyFragmentParams;
import ru.pelraro.mailbox.cmd.database.SelectMailContent;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageType;
import ru.pelraro.share.NewMailParameters;
import ru.pelraro.util.SubjectPrefixer;
import ru.pelraro.utils.address.AddressEntry;
import ru.pelraro.utils.address.AddressParser;

/**
 * A reply: to the sender (to everyone but the account itself for "reply all"), "Re:" subject, the
 * original quoted below.
 */
public class ReplyFragmentFactory extends BaseNewMailFragment {

    protected static final String ARG_SMART_REPLY = "extra_smart_reply_params";

    public static ReplyFragmentFactory newInstance(NewMailParameters parameters, SmartReplyFragmentParams smartReplyParams) {
        ReplyFragmentFactory fragment = new ReplyFragmentFactory();
        fragment.setArguments(createReplyArguments(parameters, smartReplyParams));
        return fragment;
    }

    /**
     * Protected so that subclass factory methods build the same bundle, smart-reply parameters
     * included.
     */
    protected static Bundle createReplyArguments(NewMailParameters parameters, SmartReplyFragmentParams smartReplyParams) {
        Bundle args = createArguments(parameters, SelectMailContent.ContentType.HTML);
        args.putSerializable(ARG_SMART_REPLY, smartReplyParams);
        return args;
    }

    protected SmartReplyFragmentParams getSmartReplyParams() {
        // Gives null when null smartReplyParams were passed to the factory.
        return (SmartReplyFragmentParams) getArguments().getSerializable(ARG_SMART_REPLY);
    }

    @Override
    protected ContentBlockState getInitialContentBlockState() {
        return ContentBlockState.EMPTY_CONTENT;
    }

    @Override
    protected void fillFields() {
        super.fillFields();
        if (messageContent == null) {
            return;
        }
        // Recipients that are already present are kept. Only an empty To list is filled from the
        // original sender, and the full From value is preferred when it is non-empty.
        if (toRecipients.length == 0) {
            toRecipients = AddressParser.parse(!TextUtils.isEmpty(messageContent.getFromFull())
                    ? messageContent.getFromFull() : messageContent.getFrom());
        }
        // For reply-all, the original To and then CC addresses go into CC, minus the account's own
        // address. A CC list that is already filled is left untouched. An address listed in both
        // To and CC is added twice, because nothing removes duplicates.
        if (getSendMessageType() == SendMessageType.REPLY_ALL && ccRecipients.length == 0) {
            List<AddressEntry> others = new ArrayList<>();
            String own = getAccountName();
            addOthers(others, messageContent.getTo(), own);
            addOthers(others, messageContent.getCC(), own);
            ccRecipients = others.toArray(new AddressEntry[others.size()]);
        }
    }

    private static void addOthers(List<AddressEntry> target, String addresses, String own) {
        for (AddressEntry entry : AddressParser.parse(addresses)) {
            // The comparison ignores letter case, so an entry that differs from the account name
            // only in case is dropped. When the account name is null, nothing is filtered.
            if (own == null || !own.equalsIgnoreCase(entry.getEmail())) {
                target.add(entry);
            }
        }
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        if (messageContent != null && getContentBlockState() == ContentBlockState.EMPTY_CONTENT) {
            setContentBlockState(ContentBlockState.CLOSED);
            loadBody(getBodyFactory(), HtmlBodyFactory.BodyContent.empty(), HtmlBodyFactory.AttachMetadata.empty(), messageContent);
        }
    }

    @Override
    protected String formatSubject(String text) {
        return new SubjectPrefixer(text).addReplyPrefix().getSubject();
    }

    @NonNull
    @Override
    protected HtmlBodyFactory getBodyFactory() {
        return HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_REPLY;
    }

    @Override
    protected SendMessageType getSendMessageType() {
        // Whatever the base class returns, any type other than REPLY_ALL is turned into REPLY.
        SendMessageType type = super.getSendMessageType();
        return type == SendMessageType.REPLY_ALL ? type : SendMessageType.REPLY;
    }
}
