/*
 * Base for parsers that build a MailMessage from server data. Subclasses cut subject and snippet
 * text to a snippet limit given at construction. When the JSON object has a flags section or a
 * correspondents section, its values are copied onto an existing message; when a section is
 * absent, nothing is changed.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.MailMessage;

public abstract class AbstractMessageParser<T> {

    /**
     * Character limit shared by both truncation helpers; the half-length variant derives its bound
     * from it.
     */
    int snippetLimit;

    public AbstractMessageParser(int snippetLimit) {
        this.snippetLimit = snippetLimit;
    }

    protected String truncateHalf(String origin) {
        // Integer division rounds down: a limit of 101 gives a bound of 50 characters.
        return truncateTo(origin, snippetLimit / 2);
    }

    protected String truncate(String origin) {
        return truncateTo(origin, snippetLimit);
    }

    private String truncateTo(String origin, int snippetLimit) {
        // Null and strings at or under the bound come back as given; with a bound of 50, an
        // 80-character string keeps only its first 50 characters.
        return (origin != null && origin.length() > snippetLimit) ?
                origin.substring(0, snippetLimit) : origin;
    }

    protected void parseFlags(JSONObject jsonObject, MailMessage mailMessage) throws JSONException {
        // The flags section is optional, but once present all five keys are required: getBoolean
        // throws JSONException for any missing one.
        if (jsonObject.has("flags")) {
            JSONObject flags = (JSONObject) jsonObject.get("flags");
            mailMessage.setUnread(flags.getBoolean("unread"));
            mailMessage.setFlagged(flags.getBoolean("flagged"));
            mailMessage.setReplied(flags.getBoolean("reply"));
            mailMessage.setForwarded(flags.getBoolean("forward"));
            mailMessage.setHasAttaches(flags.getBoolean("attach"));
        }
    }

    protected void parseCorrespondents(JSONObject jsonObject, MailMessage mailMessage) throws JSONException {
        // Both the from and to arrays must exist inside correspondents, or getJSONArray throws
        // JSONException.
        if (jsonObject.has("correspondents")) {
            JSONObject corrJsonObject = jsonObject.getJSONObject("correspondents");
            mailMessage.setFrom(EmailAddressFormatter.formatAddresses(corrJsonObject.getJSONArray("from")));
            mailMessage.setTo(EmailAddressFormatter.formatAddresses(corrJsonObject.getJSONArray("to")));
        }
    }
}
