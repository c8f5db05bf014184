/*
 * Reuses the parent's loop and total handling. It changes only the API version and reads each
 * array element as a JSON object with JsonObjectMessageParser.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.mailbox.cmd.server.parser.JsonObjectMessageParser;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * Loads a page of a folder's messages from the new API, where each message is an object.
 */
public class LoadMessagesSmartCommand extends LoadMessagesCommand {

    public LoadMessagesSmartCommand(Context context, FolderItemsParams params) {
        super(context, params);
    }

    @Override
    protected ServerApi.Version getServerApiVersion() {
        // Selects the TORNADO server API for this request.
        return ServerApi.Version.TORNADO;
    }

    @Override
    protected MailMessage parseMessage(JSONArray messages, int index) throws JSONException {
        // getJSONObject throws if an element is not an object, which fails the whole page.
        return new JsonObjectMessageParser(getLogin(), getSnippetLimit()).parseMessage(messages.getJSONObject(index));
    }
}
