/*
 * Event that, given a non-null MailboxContext, tells the base class's Prefetcher that the thread
 * from getThreadId() was opened; with a null context it does nothing.
 */
package ru.pelraro.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.prefetch.Prefetcher;

public class ThreadOpenedSyncCommand extends SyncEvent {

    public ThreadOpenedSyncCommand(Account account, Prefetcher prefetcher, Bundle data) {
        super(account, prefetcher, data);
    }

    @Override
    void dispatch(MailboxContext context) {
        Prefetcher prefetcher = getPrefetcher();
        if (context != null) {
            prefetcher.onThreadOpened(context, getThreadId());
        }
    }
}
