/*
 * Adapts MessageParser to the BaseJsonParser interface and passes all message parsing to it.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;

public class MailMessageParser extends BaseJsonParser {

    private MessageParser messageParser;

    public MailMessageParser(MailboxContext context, int snippetLimit) {
        // The login is read once here, so this instance keeps using the profile login it saw at
        // construction.
        messageParser = new MessageParser(context.getProfile().getLogin(), snippetLimit);
    }

    @Override
    public Object parse(JSONObject json) throws JSONException {
        return parseMessage(json);
    }

    public MailMessage parseMessage(JSONObject json) throws JSONException {
        return messageParser.parseMessage(json);
    }
}
