/*
 * Reads the thread list items tagged as meta threads into MetaThread objects for one account.
 * accepts lets the base parser pick out these items, and parse simply calls parseMetaThread.
 * Category and folder id are required; every other field has a default.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.MailPriority;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.util.JsonUtils;

/**
 * Reads a meta thread of a thread list: the mails of one category (a virtual folder) shown as one
 * item. Such items carry "type": "metathread".
 */
public class MetaThreadParser extends BaseJsonParser<MetaThread> {

    private final String accountName;

    public MetaThreadParser(String accountName) {
        this.accountName = accountName;
    }

    public boolean isMetaThread(JSONObject json) {
        // optString returns an empty string for a missing "type", so an item without a type is
        // never taken as a meta thread.
        return "metathread".equals(json.optString("type"));
    }

    @Override
    public MetaThread parse(JSONObject json) throws JSONException {
        return parseMetaThread(json);
    }

    @Override
    protected boolean accepts(JSONObject json) {
        return isMetaThread(json);
    }

    public MetaThread parseMetaThread(JSONObject json) throws JSONException {
        MetaThread metaThread = new MetaThread();
        metaThread.setCategory(json.getString("category"));
        metaThread.setFolderId(json.getLong("folder_id"));
        metaThread.setFolderName(JsonUtils.optString(json, "folder_name", ""));
        List<String> domains = new ArrayList<>();
        JSONArray lastDomains = json.optJSONArray("last_domains");
        // The null check sits in the loop condition, so a missing "last_domains" gives an empty
        // list, never null.
        for (int i = 0; lastDomains != null && i < lastDomains.length(); i++) {
            domains.add(lastDomains.getString(i));
        }
        metaThread.setLastDomains(domains);
        metaThread.setNewEmailsCount(json.optInt("new_emails_count", 0));
        // The date is converted from seconds to milliseconds, and a missing date gives 0.
        metaThread.setDate(json.optLong("date", 0) * 1000L);
        metaThread.setPriority(new MailPriority.Parser().parsePriority(json.optInt("priority", -1)));
        metaThread.setServerLastMessageId(JsonUtils.optString(json, "last_message_id", ""));
        // The unread count is read as a long and the messages count as an int. Both default to 0.
        metaThread.setUnreadCount(json.optLong("unread_count", 0));
        metaThread.setMessagesCount(json.optInt("messages_count", 0));
        metaThread.setAccount(accountName);
        return metaThread;
    }
}
