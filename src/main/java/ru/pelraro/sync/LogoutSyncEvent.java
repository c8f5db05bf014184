/*
 * Handles logout for one account by telling its prefetcher about the logout and then removing that
 * prefetcher from the PrefetcherManager obtained through the Locator.
 */
package ru.pelraro.sync;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.prefetch.Prefetcher;
import ru.pelraro.mailbox.content.impl.prefetch.PrefetcherManager;
import ru.pelraro.utils.Locator;

public class LogoutSyncEvent extends SyncEvent {

    public LogoutSyncEvent(Account account, Prefetcher prefetcher, Bundle extras) {
        super(account, prefetcher, extras);
    }

    @Override
    void dispatch(MailboxContext mailboxContext) {
        getPrefetcher().onLogout(mailboxContext);
        // Runs after onLogout, so the prefetcher is notified while it is still registered with the
        // manager.
        removeAccountPrefetcher();
    }

    private void removeAccountPrefetcher() {
        final Context context = getDataManager().getApplicationContext();
        Locator.from(context).locate(PrefetcherManager.class).removePrefetcherForAccount(getAccount());
    }
}
