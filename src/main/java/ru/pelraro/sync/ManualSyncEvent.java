/*
 * Forwards a manual sync request to the account's prefetcher, but only when the mailbox context
 * has a profile; without one it logs the account name and does nothing.
 */
package ru.pelraro.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.prefetch.Prefetcher;
import ru.pelraro.util.log.Log;

public class ManualSyncEvent extends SyncEvent {
    private static final Log log = Log.getLog(ManualSyncEvent.class);

    public ManualSyncEvent(Account account, Prefetcher prefetcher, Bundle extras) {
        super(account, prefetcher, extras);
    }

    @Override
    void dispatch(MailboxContext mailboxContext) {
        // A null profile is the only case that skips the prefetcher, and no exception is raised
        // for it.
        if (mailboxContext.getProfile() != null) {
            log.d("onManuallySync manual sync,  account =" + getAccount().name);
            getPrefetcher().onManualSync(mailboxContext);
        } else {
            log.d("onManuallySync: not fount profile " + getAccount().name);
        }
    }
}
