/*
 * Fetches a page of threads and parses the reply's threads array with ThreadListParser, built with
 * the login and RangePair's low value. The parse result is then wrapped together with the total.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.RangePair;
import ru.pelraro.mailbox.cmd.server.parser.ThreadListParser;

/**
 * Loads a page of a folder's thread list; the OK data is a {@link ThreadsResult}.
 */
@ConnectionMonitored
@UrlPath(path = "threads")
public class LoadThreadsCommand extends BaseServerCommand<FolderItemsParams, ThreadsResult> {

    public LoadThreadsCommand(Context context, FolderItemsParams params) {
        super(context, params);
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException {
        JSONObject json = parseObject(result);
        try {
            ThreadListParser parser = new ThreadListParser(getLogin(), RangePair.from(getContext()).getLowValue());
            ThreadListParser.ParseResult parsed = parser.parse(json.getJSONArray("threads"));
            // A missing total gives 0, unlike the messages command, which falls back to the page
            // size.
            return new ThreadsResult(parsed, json.optInt("total", 0));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }
}
