/*
 * The contract the app's screens and commands use to reach accounts, folders and the current
 * mailbox context, and to find out whether the data layer has finished initializing. Callers that
 * find it not ready can register a DoneListener through addInitializedObserver, as
 * DataManagerAccessProcessor does, so that waiting work can resume later.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;

import java.util.List;

import ru.pelraro.mailbox.arbiter.DoneListener;

/**
 * The app's entry to accounts, folders and the current mailbox context.
 */
public interface DataManager {

    Context getApplicationContext();

    MailboxContext getMailboxContext();

    MailboxProfile getAccount(String login);

    List<MailboxProfile> getAccounts();

    /**
     * Unlike getAccounts, this name promises the profiles as read from the database, not the ones
     * held in memory.
     */
    List<MailboxProfile> getAccountsFromDB();

    long getCurrentFolderId();

    MailBoxFolder getFolder(AccessCallBackHolder accessCallBackHolder, long folderId);

    AdsManager getAdsManager();

    boolean isInitialized();

    void addInitializedObserver(DoneListener<Object> listener);

    /**
     * Told when a profile was removed, so the UI can leave it.
     */
    interface LogoutLastAccountListener {
        void onLogout(MailboxProfile profile);
    }
}
