/*
 * Fetches one page of a folder's messages and turns the reply's messages array into MailMessage
 * objects, one parseMessage call per index. parseMessage and getSnippetLimit are the hooks a
 * subclass overrides to read a different message shape, while the loop and the total handling stay
 * here.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.RangePair;
import ru.pelraro.mailbox.cmd.server.parser.JsonArrayMessageParser;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * Loads a page of a folder's messages from the old API, where each message is a positional
 * array. The OK data is a {@link MailItemsResult} of MailMessages.
 */
@ConnectionMonitored
@UrlPath(path = "messages")
public class LoadMessagesCommand extends BaseServerCommand<FolderItemsParams, MailItemsResult<MailMessage>> {

    public LoadMessagesCommand(Context context, FolderItemsParams params) {
        super(context, params);
    }

    protected int getSnippetLimit() {
        // Read again on every call, so each message parse gets the current value.
        return RangePair.from(getContext()).getLowValue();
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException {
        JSONObject json = parseObject(result);
        try {
            JSONArray messages = json.getJSONArray("messages");
            List<MailMessage> items = new ArrayList<>();
            for (int i = 0; i < messages.length(); i++) {
                // A message that fails to parse throws and fails the whole page.
                items.add(parseMessage(messages, i));
            }
            // Without a total key, the count falls back to the page size; for example, 20 parsed
            // messages and no total give 20.
            return new MailItemsResult<>(items, json.optInt("total", items.size()));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    protected MailMessage parseMessage(JSONArray messages, int index) throws JSONException {
        // A new parser is made for each message.
        return new JsonArrayMessageParser(getLogin(), getSnippetLimit()).parseMessage(messages.getJSONArray(index));
    }
}
