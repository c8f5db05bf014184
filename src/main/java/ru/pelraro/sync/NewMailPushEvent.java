/*
 * Passes a new-mail push to the account's prefetcher by way of a Bundle. putPushMessage copies the
 * event ID, profile ID, sender, message ID and folder ID into extras under fixed keys. dispatch
 * rebuilds a NewMailPush from those same keys and hands it to onPush. The folder key is the one
 * SyncEvent.getFolderId also reads, so writer and readers must keep identical key strings.
 */
package ru.pelraro.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.prefetch.Prefetcher;
import ru.pelraro.util.push.NewMailPush;
import ru.pelraro.util.push.PushMessage;

public class NewMailPushEvent extends SyncEvent {

    public NewMailPushEvent(Account account, Prefetcher prefetcher, Bundle extras) {
        super(account, prefetcher, extras);
    }

    @Override
    void dispatch(MailboxContext mailboxContext) {
        getPrefetcher().onPush(mailboxContext, getPushFromExtras());

    }

    /**
     * The cast fails for any push that is not a NewMailPush.
     */
    public static void putPushMessage(Bundle extras, PushMessage pushMsg) {
        NewMailPush push = (NewMailPush) pushMsg;
        extras.putInt("EXTRA_KEY_EVENT_ID", push.getEventId());
        extras.putString("EXTRA_KEY_PROFILE_ID", push.getProfileId());
        extras.putString("EXTRA_KEY_SENDER", push.getSender());
        extras.putString("EXTRA_KEY_MESSAGE_ID", push.getMessageId());
        extras.putLong("EXTRA_KEY_FOLDER_ID", push.getFolderId());
    }

    /**
     * Rebuilds a push from the extras.
     */
    private NewMailPush getPushFromExtras() {
        NewMailPush push = new NewMailPush();
        // Keys that were never put give the Bundle defaults: 0 for the int and long fields, null
        // for the three strings.
        push.setEventId(getExtras().getInt("EXTRA_KEY_EVENT_ID"));
        push.setProfileId(getExtras().getString("EXTRA_KEY_PROFILE_ID"));
        push.setSender(getExtras().getString("EXTRA_KEY_SENDER"));
        push.setMessageId(getExtras().getString("EXTRA_KEY_MESSAGE_ID"));
        push.setFolderId(getExtras().getLong("EXTRA_KEY_FOLDER_ID"));
        return push;
    }
}
