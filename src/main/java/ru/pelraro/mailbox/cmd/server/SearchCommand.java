/*
 * Sends the search filters as GET parameters and parses the found messages into a MailItemsResult.
 * The API version comes from the caller and is returned in place of the base's. Each message entry
 * may be a positional array or an object, and the matching parser reads it with the account login
 * and a snippet limit.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.RangePair;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.server.parser.JsonArrayMessageParser;
import ru.pelraro.mailbox.cmd.server.parser.JsonObjectMessageParser;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Searches the account's mail on the server, in one folder or (folder -1) in all. The OK data is a
 * {@link MailItemsResult} of the found messages with the number of all hits.
 */
@UrlPath(path = "search")
public class SearchCommand extends BaseServerCommand<SearchCommand.Params, MailItemsResult<MailMessage>> {

    private final ServerApi.Version mVersion;

    public SearchCommand(Context context, Params params, ServerApi.Version version) {
        super(context, params);
        mVersion = version;
    }

    @Override
    protected ServerApi.Version getServerApiVersion() {
        return mVersion;
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException {
        JSONObject json = parseObject(result);
        // The low value of the pair is passed to both parsers as their snippet limit.
        int snippetLimit = RangePair.from(getContext()).getLowValue();
        try {
            // getJSONArray throws when messages is missing or is not an array, so such an answer
            // fails as a PostExecuteException instead of giving an empty list.
            JSONArray messages = json.getJSONArray("messages");
            List<MailMessage> items = new ArrayList<>();
            for (int i = 0; i < messages.length(); i++) {
                // optJSONArray gives null for an object entry, which then goes to the object
                // parser. An entry that is neither an array nor an object makes getJSONObject
                // throw.
                JSONArray positional = messages.optJSONArray(i);
                items.add(positional != null
                        ? new JsonArrayMessageParser(getLogin(), snippetLimit).parseMessage(positional)
                        : new JsonObjectMessageParser(getLogin(), snippetLimit).parseMessage(messages.getJSONObject(i)));
            }
            // Without total, the number of parsed items is used instead, so 20 entries and no
            // total gives a total of 20.
            return new MailItemsResult<>(items, json.optInt("total", items.size()));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.GET, name = "q")
        private final String mText;
        @Param(method = HttpMethod.GET, name = "from")
        private final String mFrom;
        @Param(method = HttpMethod.GET, name = "to")
        private final String mTo;
        @Param(method = HttpMethod.GET, name = "subject")
        private final String mSubject;
        /**
         * Boxed Booleans, so an unset filter is null and left out of the query, while false is
         * still sent as a filter.
         */
        @Param(method = HttpMethod.GET, name = "unread")
        private final Boolean mUnread;
        @Param(method = HttpMethod.GET, name = "flagged")
        private final Boolean mFlagged;
        @Param(method = HttpMethod.GET, name = "attach")
        private final Boolean mWithAttachments;
        /**
         * A primitive, so it is always sent; -1 asks for every folder.
         */
        @Param(method = HttpMethod.GET, name = "folder")
        private final long mFolderId;
        @Param(method = HttpMethod.GET, name = "offset")
        private final int mOffset;
        @Param(method = HttpMethod.GET, name = "limit")
        private final int mLimit;

        public Params(MailboxContext mailboxContext, MailboxSearch search, long folderId, int offset, int limit) {
            super(mailboxContext);
            mText = search.getSearchText();
            mFrom = search.getFrom();
            mTo = search.getTo();
            mSubject = search.getSubject();
            mUnread = search.getUnread();
            mFlagged = search.getFlagged();
            mWithAttachments = search.getWithAttachments();
            mFolderId = folderId;
            mOffset = offset;
            mLimit = limit;
        }
    }
}
