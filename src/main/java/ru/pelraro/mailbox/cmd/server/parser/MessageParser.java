/*
 * Maps one message JSON object to a MailMessage for the account given to the constructor. The
 * subject and snippet are shortened through helpers of the base class, using the snippet limit
 * handed to it. The id comes from extractKey, which a subclass can override to take the key from
 * elsewhere. Flags and correspondents are filled by base class helpers.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailPriority;
import ru.pelraro.util.JsonUtils;

/**
 * Reads a message object of the new API: "id", "flags", "correspondents", "subject", "snippet",
 * "date" (seconds), "folder", "priority", "thread_id" and "transaction_category".
 */
public class MessageParser extends AbstractMessageParser<JSONObject> {

    private final String accountName;

    public MessageParser(String accountName, int snippetLimit) {
        super(snippetLimit);
        this.accountName = accountName;
    }

    public MailMessage parseMessage(JSONObject json) throws JSONException {
        MailMessage message = new MailMessage();
        message.setId(extractKey(json));
        parseFlags(json, message);
        parseCorrespondents(json, message);
        message.setSubject(truncateHalf(JsonUtils.optString(json, "subject", "")));
        message.setSnippet(truncate(JsonUtils.optString(json, "snippet", "")));
        // A missing date falls back to the current time. It is taken in whole seconds and
        // multiplied back to milliseconds, so the sub-second part is always zero.
        message.setDate(new Date(json.optLong("date", System.currentTimeMillis() / 1000L) * 1000L));
        message.setFolderId(json.getLong("folder"));
        // A missing priority passes -1 to the priority parser.
        message.setPriority(new MailPriority.Parser().parsePriority(json.optInt("priority", -1)));
        message.setMailThreadId(JsonUtils.optString(json, "thread_id", null));
        message.setTransactionCategory(new TransactionCategoryParser().parseCategory(json));
        message.setAccountName(accountName);
        return message;
    }

    protected String extractKey(JSONObject json) throws JSONException {
        return json.getString("id");
    }
}
