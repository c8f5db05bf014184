/*
 * Parses attachments whose type is "cloud" into AttachCloud objects. A nested AttachParser2 cloud
 * parser builds each object. This class then binds it to the message content given at construction
 * and computes its local prefetch path from that content and the attach.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import android.content.Context;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.AttachCloud;
import ru.pelraro.mailbox.content.AttachmentHelper;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.util.JsonUtils;

public class CloudAttachParser extends BaseJsonParser {

    private final AttachParser2<AttachCloud> cloudParser;
    private final Context context;
    private final MailMessageContent messageContent;

    public CloudAttachParser(Context context, @NonNull MailMessageContent messageContent) {
        this.context = context;
        this.messageContent = messageContent;
        cloudParser = new AttachParser2.CloudAttachParser();
    }

    @Override
    public Object parse(JSONObject attachJson) throws JSONException {
        return parseCloud(attachJson);
    }

    @Override
    protected boolean accepts(JSONObject attachJson) {
        // A missing type counts as "attach", so entries without a type are rejected here.
        return JsonUtils.optString(attachJson, "type", "attach").equals("cloud");
    }

    public AttachCloud parseCloud(JSONObject cloudJson) throws JSONException {
        final AttachCloud attachCloud = cloudParser.parse(cloudJson);
        attachCloud.setMessageContent(messageContent);
        attachCloud.setPrefetchPath(AttachmentHelper.getAttachPrefetchLocalPath(context, messageContent, attachCloud));
        return attachCloud;
    }
}
