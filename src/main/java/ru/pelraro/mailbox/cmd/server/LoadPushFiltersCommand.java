/*
 * Fetches push/filters and reads the folders array from the JSON object reply. Each element
 * becomes a PushFilterEntity through a parser fixed to the FOLDER type. Each entity is stamped
 * with the account login before it is added to the list.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.server.parser.PushFilterEntityParser;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.pushfilters.PushFilter;
import ru.pelraro.mailbox.content.pushfilters.PushFilterEntity;

/**
 * Loads the account's push filters: the folders whose new mail the server pushes. The OK data is
 * the list of folder filters of the account.
 */
@UrlPath(path = "push/filters")
public class LoadPushFiltersCommand extends BaseServerCommand<ServerCommandEmailParams, List<PushFilterEntity>> {

    public LoadPushFiltersCommand(Context context, MailboxContext mailboxContext) {
        super(context, new ServerCommandEmailParams(mailboxContext));
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException {
        try {
            JSONArray folders = parseObject(result).getJSONArray("folders");
            // One parser serves all elements, and every one is parsed as a FOLDER filter.
            PushFilterEntityParser parser = new PushFilterEntityParser(PushFilter.Type.FOLDER);
            List<PushFilterEntity> filters = new ArrayList<>();
            for (int i = 0; i < folders.length(); i++) {
                PushFilterEntity filter = parser.parseEntity(folders.getJSONObject(i));
                // The account is set after parsing, so every entity carries this command's login.
                filter.setAccount(getLogin());
                filters.add(filter);
            }
            return filters;
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }
}
