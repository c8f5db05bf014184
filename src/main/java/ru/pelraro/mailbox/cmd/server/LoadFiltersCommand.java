/*
 * Fetches the filters path and hands the JSON array reply to a FilterParser built with the account
 * login. A malformed body, or a null met while parsing, becomes a PostExecuteException, so the
 * command fails rather than returning a partial list.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

import ru.pelraro.mailbox.cmd.server.parser.FilterParser;
import ru.pelraro.mailbox.content.Filter;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Loads the account's mail filters; the OK data is the list in the server's order.
 */
@UrlPath(path = "filters")
public class LoadFiltersCommand extends BaseServerCommand<ServerCommandEmailParams, List<Filter>> {

    public LoadFiltersCommand(Context context, MailboxContext mailboxContext) {
        super(context, new ServerCommandEmailParams(mailboxContext));
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException {
        try {
            // A new parser is made for each reply.
            return new FilterParser(getLogin()).parse(new JSONArray(result.getResponseBody()));
        } catch (JSONException | NullPointerException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }
}
