/*
 * Builds a MailThread from one JSON thread object and stamps it with the account name given at
 * construction. A missing id becomes null, and a missing priority or length becomes -1; the
 * priority value goes through MailPriority.Parser. An optional representations array is handed to
 * a MailThreadRepresentationParser built around the new thread. When that array is absent, the
 * thread's representations are left unset.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.MailPriority;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.util.JsonUtils;

public class MailThreadParser extends BaseJsonParser {

    private final String accountName;

    public MailThreadParser(String accountName) {
        this.accountName = accountName;
    }

    @Override
    public Object parse(JSONObject object) throws JSONException {
        return parseThread(object);
    }

    public MailThread parseThread(JSONObject object) throws JSONException {
        MailThread mailThread = new MailThread();

        mailThread.setId(JsonUtils.optString(object, "id", null));
        mailThread.setPriority(new MailPriority.Parser().parsePriority(JsonUtils.optInt(object, "priority", -1)));
        mailThread.setAccountName(accountName);

        mailThread.setMessagesCount(JsonUtils.optInt(object, "length", -1));

        final JSONArray representations = JsonUtils.optJsonArray(object, "representations");
        if(representations != null) {
            MailThreadRepresentationParser representationParser = new MailThreadRepresentationParser(mailThread);
            mailThread.setMailThreadRepresentations(representationParser.parse(representations));
        }
        return mailThread;
    }
}
