/*
 * Base type for prefetcher events built from sync extras. Each subclass implements dispatch, and
 * this class holds the account, prefetcher and extras they share. It also offers static put
 * methods paired with getters for the folder ID and thread ID keys, so senders and events agree on
 * key names.
 */
package ru.pelraro.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.prefetch.Prefetcher;

public abstract class SyncEvent {

    private Prefetcher mPrefetcher;
    private Bundle mExtras;
    Account mAccount;

    /**
     * All three arguments must be non-null. They are checked in the order prefetcher, extras,
     * account, and the first null one raises IllegalArgumentException.
     */
    SyncEvent(Account account, Prefetcher prefetcher, Bundle extras) {
        if (prefetcher == null) {
            throw new IllegalArgumentException("prefetcher == null");
        }
        if (extras == null) {
            throw new IllegalArgumentException("extras == null");
        }
        if (account == null) {
            throw new IllegalArgumentException("account == null");
        }
        mPrefetcher = prefetcher;
        mExtras = extras;
        mAccount = account;
    }

    protected Prefetcher getPrefetcher() {
        return mPrefetcher;
    }

    protected Bundle getExtras() {
        return mExtras;
    }

    protected Account getAccount() {
        return mAccount;
    }

    protected DataManager getDataManager() {
        // Relies on the prefetcher, which the constructor guarantees is non-null.
        return getPrefetcher().getDataManager();
    }

    protected long getFolderId() {
        // Returns 0 when no folder ID was ever put into the extras.
        return getExtras().getLong("EXTRA_KEY_FOLDER_ID");
    }

    String getThreadId(){
        return getExtras().getString("extra_key_thread_id");
    }

    public static void putFolderId(Bundle bundle, long folderId) {
        bundle.putLong("EXTRA_KEY_FOLDER_ID", folderId);

    }

    public static void putThreadId(Bundle bundle, String threadId) {
        bundle.putString("extra_key_thread_id", threadId);
    }

    abstract void dispatch(MailboxContext mailboxContext);

}
