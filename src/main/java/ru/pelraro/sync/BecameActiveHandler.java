/*
 * Carries the account, prefetcher and extras through SyncEvent. When dispatched with a mailbox
 * context, it tells the prefetcher the app became active; it reads no extras.
 */
package ru.pelraro.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.prefetch.Prefetcher;

/**
 * The app came to the foreground: the prefetcher may start prefetching.
 */
public class BecameActiveHandler extends SyncEvent {

    public BecameActiveHandler(Account account, Prefetcher prefetcher, Bundle extras) {
        super(account, prefetcher, extras);
    }

    @Override
    void dispatch(MailboxContext mailboxContext) {
        getPrefetcher().onBecameActive(mailboxContext);
    }
}
