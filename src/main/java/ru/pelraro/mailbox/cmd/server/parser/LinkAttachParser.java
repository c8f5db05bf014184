/*
 * Handles attachments whose type is "link". A nested AttachParser2 link parser builds the
 * AttachLink. This class then binds it to the message content given at construction and computes
 * its local prefetch path.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.mailbox.content.AttachmentHelper;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.util.JsonUtils;

public class LinkAttachParser extends BaseJsonParser {

    private final AttachParser2.LinkAttachParser linkParser;
    private final Context context;
    private final MailMessageContent messageContent;

    public LinkAttachParser(Context context, MailMessageContent messageContent) {
        this.context = context;
        this.messageContent = messageContent;
        linkParser = new AttachParser2.LinkAttachParser();
    }

    @Override
    public Object parse(JSONObject attachJson) throws JSONException {
        return parseLink(attachJson);
    }

    @Override
    protected boolean accepts(JSONObject attachJson) {
        // Entries without a type count as "attach" and are rejected here.
        return JsonUtils.optString(attachJson, "type", "attach").equals("link");
    }

    public AttachLink parseLink(JSONObject linkJson) throws JSONException {
        final AttachLink attachLink = linkParser.parseLinkAttach(linkJson);
        attachLink.setMessageContent(messageContent);
        attachLink.setPrefetchPath(AttachmentHelper.getAttachPrefetchLocalPath(context, messageContent, attachLink));
        return attachLink;
    }
}
