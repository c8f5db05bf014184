/*
 * Builds a MailBoxFolder from one folder JSON object and stamps it with the login of the current
 * profile. The injected ExpirationPolicy decides the system and meta-thread flags.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.util.ExpirationPolicy;
import ru.pelraro.util.JsonUtils;

public class FolderParser extends BaseJsonParser {

    private MailboxContext context;
    private final ExpirationPolicy folderTypes;

    public FolderParser(MailboxContext context, ExpirationPolicy folderTypes) {
        this.context = context;
        this.folderTypes = folderTypes;
    }

    @Override
    public Object parse(JSONObject json) throws JSONException {
        return parseFolder(json);
    }

    public MailBoxFolder parseFolder(JSONObject json) throws JSONException {
        MailBoxFolder folder = new MailBoxFolder();
        // Id, both message counters, parent, child and security are required, and getLong, getInt
        // or getBoolean throws JSONException when one is missing. Name may be absent.
        folder.setId(json.getLong("id"));
        folder.setName(JsonUtils.optString(json, "name", null));
        folder.setAccountName(context.getProfile().getLogin());
        folder.setUnreadCount(json.getInt("messages_unread"));
        //total n messages in folder
        folder.setMessagesCount(json.getInt("messages_total"));
        // The raw system flag, false when absent, goes into the policy together with the id. The
        // policy's answer is what gets stored.
        folder.setIsSystem(folderTypes.isExpired(folder.getId(), json.optBoolean("system", false)));
        folder.setIsMetaThread(folderTypes.isExpired(folder.getId()));
        // Thread counters are optional; when a key is absent its setter is not called and the
        // folder keeps whatever default it has.
        if (json.has("threads_unread")) {
            folder.setUnreadThreadsCount(json.getInt("threads_unread"));
        }
        if (json.has("threads_total")) {
            //total n threads in folder
            folder.setThreadsCount(json.getInt("threads_total"));
        }
        folder.setParentId(json.getLong("parent"));
        folder.setSubFolder(json.getBoolean("child"));
        // Security maps to an access type: true gives 1, false gives 0.
        folder.setAccessType(json.getBoolean("security") ? 1 : 0);
        return folder;
    }
}
