/*
 * Requests the ads path for the account and turns the JSON array reply into AdvertisingContent
 * objects through one AdvertisingParser. Each array element goes to parseAdvertising, and elements
 * that yield null are dropped. After the loop, the parser's pending merges are collected into the
 * Result. Malformed JSON or a null met while parsing becomes a PostExecuteException, so the
 * command fails instead of returning a partial list.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ru.pelraro.mailbox.cmd.server.parser.AdvertisingParser;
import ru.pelraro.mailbox.cmd.server.parser.placement.PlacementListener;
import ru.pelraro.mailbox.content.AdvertisingContent;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.util.ErrorReporter;

/**
 * Loads the account's ad configuration: banners and interstitials per location. The OK data is a
 * {@link Result} with the contents that parsed and the placements to merge or report.
 */
@UrlPath(path = "ads")
public class LoadAdvertisingCommand extends BaseServerCommand<ServerCommandEmailParams, LoadAdvertisingCommand.Result> {

    public LoadAdvertisingCommand(Context context, MailboxContext mailboxContext) {
        super(context, new ServerCommandEmailParams(mailboxContext));
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException {
        // One parser serves every element, so its pending merges build up across the whole array.
        // It is given an ErrorReporter tagged Advertising.
        AdvertisingParser parser = new AdvertisingParser(ErrorReporter.from(getContext(), "Advertising"));
        try {
            JSONArray array = new JSONArray(result.getResponseBody());
            List<AdvertisingContent> contents = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                AdvertisingContent content = parser.parseAdvertising(array.getJSONObject(i));
                // A null from the parser skips only that element; the rest still load.
                if (content != null) {
                    contents.add(content);
                }
            }
            // getPendingMerges is read only after every element has been parsed, so it covers the
            // whole reply.
            return new Result(contents, parser.getPendingMerges());
        } catch (JSONException | NullPointerException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Result {
        private final List<AdvertisingContent> mContents;
        private final Set<PlacementListener> mPendingMerges;

        public Result(List<AdvertisingContent> contents, Set<PlacementListener> pendingMerges) {
            mContents = contents;
            mPendingMerges = pendingMerges;
        }

        public List<AdvertisingContent> getContents() {
            return mContents;
        }

        /**
         * Each one tells a {@link PlacementListener.ParserCallback} what was found or failed.
         */
        public Set<PlacementListener> getPendingMerges() {
            return mPendingMerges;
        }
    }
}
