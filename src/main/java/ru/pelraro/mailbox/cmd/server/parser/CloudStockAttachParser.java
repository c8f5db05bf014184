/*
 * Parses "cloud_stock" attachments into AttachCloudStock objects. It reads id, name, content type
 * and size, and takes the download link from a nested href object. It then binds the result to the
 * message content given at construction and a local prefetch path.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.AttachCloudStock;
import ru.pelraro.mailbox.content.AttachmentHelper;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.util.JsonUtils;

public class CloudStockAttachParser extends BaseJsonParser {

    private final Context context;
    private final MailMessageContent messageContent;

    public CloudStockAttachParser(Context context, MailMessageContent messageContent) {
        this.context = context;
        this.messageContent = messageContent;
    }

    @Override
    public Object parse(JSONObject attachJson) throws JSONException {
        return parseCloudStock(attachJson);
    }

    @Override
    protected boolean accepts(JSONObject attachJson) {
        return JsonUtils.optString(attachJson, "type", "attach").equals("cloud_stock");
    }

    public AttachCloudStock parseCloudStock(JSONObject cloudJson) throws JSONException {
        AttachCloudStock attachCloudStock = new AttachCloudStock();
        // A missing id, name or content_type gives null, and a missing size gives 0. Only href is
        // required: getJSONObject throws JSONException if it is absent or not an object.
        attachCloudStock.setFileId(JsonUtils.optString(cloudJson, "id", null));
        attachCloudStock.setName(JsonUtils.optString(cloudJson, "name", null));
        attachCloudStock.setContentType(JsonUtils.optString(cloudJson, "content_type", null));
        attachCloudStock.setSize(JsonUtils.optLong(cloudJson, "size", 0L));
        JSONObject links = cloudJson.getJSONObject("href");
        attachCloudStock.setDownloadLink(JsonUtils.optString(links, "download", null));
        attachCloudStock.setMessageContent(messageContent);
        // The prefetch path is computed last, once the message content is set on the attach.
        attachCloudStock.setPrefetchPath(AttachmentHelper.getAttachPrefetchLocalPath(context, messageContent, attachCloudStock));
        return attachCloudStock;
    }
}
