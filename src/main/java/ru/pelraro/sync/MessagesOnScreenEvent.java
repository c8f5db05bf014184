/*
 * Carries the IDs of the messages currently on screen to the prefetcher. putMessageIds writes them
 * into a Bundle as one JSON array string under "EXTRA_MSG_IDS". dispatch parses that string back
 * into a list of strings before calling onMessagesOnScreen.
 */
package ru.pelraro.sync;

import android.accounts.Account;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.prefetch.Prefetcher;

public class MessagesOnScreenEvent extends SyncEvent {

    public MessagesOnScreenEvent(Account account, Prefetcher prefetcher, Bundle extras) {
        super(account, prefetcher, extras);
    }

    @Override
    void dispatch(MailboxContext mailboxContext) {
        try {
            // When the stored text is not a valid JSON array, the JSONException is caught here and
            // the prefetcher is not called.
            List<String> messages = parseMessageIds(getExtras().getString("EXTRA_MSG_IDS"));
            getPrefetcher().onMessagesOnScreen(mailboxContext, messages);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private List<String> parseMessageIds(String json) throws JSONException {
        ArrayList<String> messageIds = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            messageIds.add(jsonArray.getString(i));
        }
        return messageIds;
    }

    public static void putMessageIds(Bundle bundle, List<String> messageIdsOnScreen) {
        // The value is stored with putSerializable but is a String, so getString in dispatch reads
        // it back.
        bundle.putSerializable("EXTRA_MSG_IDS", new JSONArray(messageIdsOnScreen).toString());
    }
}
