/*
 * A MessageParser for JSON objects that takes the same account name and snippet limit and parses
 * each message exactly as its superclass does.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.MailMessage;

public class JsonObjectMessageParser extends MessageParser {

    public JsonObjectMessageParser(String accountName, int snippetsLimit) {
        super(accountName, snippetsLimit);
    }

    @Override
    public MailMessage parseMessage(JSONObject jsonObj) throws JSONException {
        return super.parseMessage(jsonObj);
    }
}
