/*
 * Reads a mail message from a positional JSON array in which each index holds one field, for
 * example 0 id, 1 unread, 7 sender, 9 subject, 10 date in seconds, 21 recipients and 28 snippet,
 * with defaults for absent slots. Right after the id, the message metadata records the server id,
 * generated id and any error raised by reading index 0 as a string. The account name given at
 * construction is set on every parsed message.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailPriority;
import ru.pelraro.util.JsonUtils;

public class JsonArrayMessageParser extends AbstractMessageParser<JSONArray> {
    private String accountName;

    public JsonArrayMessageParser(String accountName, int snippetsLimit) {
        super(snippetsLimit);
        this.accountName = accountName;
    }

    public MailMessage parseMessage(JSONArray jsonObj) throws JSONException {
        MailMessage mailMessage = new MailMessage();

        mailMessage.setId(JsonUtils.optString(jsonObj, 0, (String) null));
        addParseErrorMetaData(jsonObj, mailMessage);
        // Unread and has-attaches need exactly 1, while replied and forwarded accept any non-zero
        // value.
        mailMessage.setUnread(JsonUtils.optInt(jsonObj, 1, 0) == 1);
        mailMessage.setPriority(new MailPriority.Parser().parsePriority(JsonUtils.optInt(jsonObj, 2, 0)));
        mailMessage.setReplied(JsonUtils.optInt(jsonObj, 3, 0) != 0);
        mailMessage.setForwarded(JsonUtils.optInt(jsonObj, 4, 0) != 0);
        mailMessage.setHasAttaches(JsonUtils.optInt(jsonObj, 6, 0) == 1);

        String from = JsonUtils.optString(jsonObj, 7, (String) null);
        if (from != null) {
            mailMessage.setFrom(ru.pelraro.utils.StringUtil.decodeUrl(from));
        }

        // Unlike the sender, an absent slot 21 falls back to "" rather than null, so setTo is
        // still called.
        String to = JsonUtils.optString(jsonObj, 21, "");
        if (to != null) {
            mailMessage.setTo(ru.pelraro.utils.StringUtil.decodeUrl(to));
        }

        mailMessage.setSubject(getSubject(jsonObj));
        mailMessage.setFlagged(JsonUtils.optInt(jsonObj, 15, 0) == 1);
        mailMessage.setFolderId(JsonUtils.optInt(jsonObj, 16, 0));
        mailMessage.setDate(getDate(jsonObj));
        mailMessage.setSnippet(getSnippet(jsonObj));
        mailMessage.setAccountName(accountName);
        return mailMessage;
    }

    private String getSubject(JSONArray jsonObj) throws JSONException {
        String subject = JsonUtils.optString(jsonObj, 9, (String) null);
        // A literal '+' is escaped to %2B before decoding, so decodeUrl sees it as an encoded
        // plus. The decoded text then goes through the inherited truncateHalf. A missing subject
        // gives "".
        return (subject != null) ? truncateHalf(ru.pelraro.utils.StringUtil.decodeUrl(subject.replace("+", "%2B"))) : "";
    }

    private String getSnippet(JSONArray jsonObj) throws JSONException {
        // Index 28 is read only when the array is long enough, and shorter arrays give an empty
        // snippet.
        return (28 < jsonObj.length()) ? JsonUtils.optString(jsonObj, 28, "") : "";
    }

    private Date getDate(JSONArray jsonObj) {
        // The date slot holds seconds. When it is absent, the current time in seconds is used
        // instead. Either value is scaled to milliseconds, so 1000 becomes new Date(1000000).
        long defaultInMillis = System.currentTimeMillis() / 1000L;
        long date = JsonUtils.optLong(jsonObj, 10, defaultInMillis);
        return new Date(date * 1000L);
    }

    private static void addParseErrorMetaData(JSONArray jsonArray, MailMessage message) {
        String serverId = message.getId();
        Integer dbId = message.getGeneratedId();
        String errorMessage = getParseError(jsonArray, 0);
        message.setMetaData("{from JsonArrayMessageParser}," +
                "server_id = " + serverId + "; " +
                "db_id = " + dbId + ";  " +
                "parseError  = " + errorMessage);
    }

    /**
     * Returns null when getString succeeds on the index. Otherwise it returns the JSONException
     * message, for instance when the index is out of range.
     */
    private static String getParseError(JSONArray jsonArray, int field) {
        String parseError = null;
        try {
            jsonArray.getString(field);
        } catch (JSONException e) {
            parseError = e.getMessage();
        }
        return parseError;
    }
}
