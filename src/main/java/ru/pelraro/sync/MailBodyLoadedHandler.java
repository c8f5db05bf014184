/*
 * Sync event telling the prefetcher that a mail body was loaded. The sender stores the message id
 * in the event's extras with putMessageId, and dispatch reads it back under the same key. Both
 * sides must use this class so the key matches.
 */
package ru.pelraro.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.prefetch.Prefetcher;

/**
 * The body of the mail put with putMessageId was loaded.
 */
public class MailBodyLoadedHandler extends SyncEvent {

    public MailBodyLoadedHandler(Account account, Prefetcher prefetcher, Bundle extras) {
        super(account, prefetcher, extras);
    }

    private static final String EXTRA_MESSAGE_ID = "extra_key_message_id";

    @Override
    void dispatch(MailboxContext mailboxContext) {
        // A bundle without the key yields a null id, which is passed on unchanged.
        getPrefetcher().onMailBodyLoaded(mailboxContext, getExtras().getString(EXTRA_MESSAGE_ID));
    }

    public static void putMessageId(Bundle bundle, String messageId) {
        bundle.putString(EXTRA_MESSAGE_ID, messageId);
    }
}
