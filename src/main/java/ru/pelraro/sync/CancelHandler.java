/*
 * A sync event that, when dispatched, passes the mailbox context to the prefetcher's onCancel; its
 * extras are not read.
 */
package ru.pelraro.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.prefetch.Prefetcher;

/**
 * Stops what the prefetcher is doing.
 */
public class CancelHandler extends SyncEvent {

    public CancelHandler(Account account, Prefetcher prefetcher, Bundle extras) {
        super(account, prefetcher, extras);
    }

    @Override
    void dispatch(MailboxContext mailboxContext) {
        getPrefetcher().onCancel(mailboxContext);
    }
}
