/*
 * Builds attachment objects from JSON in two kinds: cloud-stored files and link attachments. Both
 * read name, content type and size with defaults of null, null and 0. Both then take the download
 * link from a nested href object, which may be absent. Each class implements the raw interface, so
 * its parse returns Object. Callers that need the typed result use parseCloudAttach or
 * parseLinkAttach.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.AttachCloud;
import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.util.JsonUtils;
import ru.pelraro.util.RelativeDateFormatter;

public interface AttachParser2<T> {

    @NonNull
    T parse(JSONObject jsonObject) throws JSONException;

    final class CloudAttachParser implements AttachParser2 {
        @NonNull
        @Override
        public Object parse(JSONObject jsonObject) throws JSONException {
            return parseCloudAttach(jsonObject);
        }

        @NonNull
        public AttachCloud parseCloudAttach(JSONObject jsonObject) throws JSONException {
            AttachCloud attach = new AttachCloud();
            attach.setName(JsonUtils.optString(jsonObject, "name", null));
            attach.setContentType(JsonUtils.optString(jsonObject, "content_type", null));
            attach.setSize(JsonUtils.optLong(jsonObject, "size", 0L));

            // optJSONObject yields null when href is missing or is not an object, and that null is
            // what JsonUtils receives.
            JSONObject hrefJsonObject = jsonObject.optJSONObject("href");
            String downloadLink = JsonUtils.optString(hrefJsonObject, "download", "");
            // Only a leading "/public/" is cut: "/public/abc" becomes "abc", while any other link
            // is stored unchanged.
            if (downloadLink.startsWith("/public/")) {
                downloadLink = downloadLink.substring("/public/".length());
            }
            attach.setDownloadLink(downloadLink);
            return attach;
        }
    }

    final class LinkAttachParser implements AttachParser2 {
        @NonNull
        @Override
        public Object parse(JSONObject jsonObject) throws JSONException {
            return parseLinkAttach(jsonObject);
        }

        @NonNull
        public AttachLink parseLinkAttach(JSONObject jsonObject) throws JSONException {
            AttachLink attachLink = new AttachLink();
            // File id and static file are set to null here rather than read from the JSON.
            attachLink.setFileId(null);
            attachLink.setStaticFile(null);
            attachLink.setName(JsonUtils.optString(jsonObject, "name", null));
            attachLink.setContentType(JsonUtils.optString(jsonObject, "content_type", null));
            attachLink.setSize(JsonUtils.optLong(jsonObject, "size", 0L));
            String dueDate = formatDueDate(jsonObject);
            attachLink.setDueDate(dueDate);
            JSONObject hrefJsonObject = jsonObject.optJSONObject("href");
            // Unlike the cloud parser, the default here is null and the link is stored without any
            // prefix stripping.
            attachLink.setDownloadLink(JsonUtils.optString(hrefJsonObject, "download", null));
            return attachLink;
        }

        /**
         * "duedate" is read as seconds and multiplied by 1000 for milliseconds; only the part
         * after the first comma of the formatted date is returned. No date gives null.
         */
        private String formatDueDate(JSONObject jsonObject) {
            final String dueDateString = JsonUtils.optString(jsonObject, "duedate", null);
            if (dueDateString == null) {
                return null;
            }
            // A non-numeric duedate makes Long.parseLong throw NumberFormatException, which is
            // unchecked and so not covered by the declared JSONException.
            final long diff = Long.parseLong(dueDateString);
            final String[] parts = RelativeDateFormatter.formatFullDate(diff * 1000L).split(",");
            // With two or more commas only the text between the first and second comma is kept,
            // including any leading space; with no comma the whole formatted string is returned.
            return parts[parts.length > 1 ? 1 : 0];
        }
    }
}
