/*
 * The sender stores the check time in the bundle with putCheckNewTime. dispatch reads it back and
 * passes it, with the mailbox context, to the prefetcher's onCheckNew.
 */
package ru.pelraro.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.prefetch.Prefetcher;

/**
 * The user checked for new mail at the time put with putCheckNewTime.
 */
public class CheckNewHandler extends SyncEvent {

    public CheckNewHandler(Account account, Prefetcher prefetcher, Bundle extras) {
        super(account, prefetcher, extras);
    }

    private static final String EXTRA_CHECK_NEW_TIME = "extra_key_check_new_time";

    @Override
    void dispatch(MailboxContext mailboxContext) {
        // A bundle without the time gives 0, the default of Bundle.getLong.
        getPrefetcher().onCheckNew(mailboxContext, getExtras().getLong(EXTRA_CHECK_NEW_TIME));
    }

    public static void putCheckNewTime(Bundle bundle, long checkNewTime) {
        bundle.putLong(EXTRA_CHECK_NEW_TIME, checkNewTime);
    }
}
