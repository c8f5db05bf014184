/*
 * Builds one MailThreadRepresentation, the view of a thread within a single folder, from a JSON
 * object. The MailThread given to the constructor is shared by every representation this parser
 * makes. Folder and last message id are required, and the other fields fall back to defaults. The
 * transaction category is read from the same object by a separate parser.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.util.JsonUtils;

/**
 * Reads how a thread looks in each folder it has mails in: "folder", "last_message_id",
 * "subject", "snippet", "date" (seconds), "correspondents", "flags" and the counters "length",
 * "length_unread" and "length_flagged".
 */
public class MailThreadRepresentationParser extends BaseJsonParser<MailThreadRepresentation> {

    private final MailThread mailThread;

    public MailThreadRepresentationParser(MailThread mailThread) {
        this.mailThread = mailThread;
    }

    @Override
    public MailThreadRepresentation parse(JSONObject json) throws JSONException {
        MailThreadRepresentation representation = new MailThreadRepresentation(mailThread);
        // getLong and getString throw JSONException when "folder" or "last_message_id" is missing,
        // which fails the whole representation.
        representation.setFolderId(json.getLong("folder"));
        representation.setLastMessageId(json.getString("last_message_id"));
        representation.setSubject(JsonUtils.optString(json, "subject", ""));
        representation.setSnippet(JsonUtils.optString(json, "snippet", ""));
        representation.setDate(new Date(json.optLong("date", 0) * 1000L));
        JSONObject correspondents = json.optJSONObject("correspondents");
        if (correspondents != null) {
            // Within a present correspondents object, "from" and "to" are read with getJSONArray.
            // If either array is missing, the parse throws instead of leaving the field empty.
            representation.setFrom(EmailAddressFormatter.formatAddresses(correspondents.getJSONArray("from")));
            representation.setTo(EmailAddressFormatter.formatAddresses(correspondents.getJSONArray("to")));
        }
        JSONObject flags = json.optJSONObject("flags");
        if (flags != null) {
            representation.setUnread(flags.optBoolean("unread"));
            representation.setFlagged(flags.optBoolean("flagged"));
            representation.setReplied(flags.optBoolean("reply"));
            representation.setForwarded(flags.optBoolean("forward"));
            representation.setHasAttach(flags.optBoolean("attach"));
        }
        // A missing length counts as one message. The unread and flagged counters default to 0.
        representation.setMessagesCount(json.optInt("length", 1));
        representation.setUnreadCount(json.optInt("length_unread", 0));
        representation.setFlaggedCount(json.optInt("length_flagged", 0));
        representation.setTransactionCategory(new TransactionCategoryParser().parseCategory(json));
        return representation;
    }
}
