/*
 * Runs once a login succeeds, with the login, password and session token. It registers the
 * platform account or re-authorizes an existing one, stores the token, enables sync for two
 * authorities, and then lets the rest of the app (data manager, push transport, shortcuts) pick up
 * the new account. The order matters: the account must exist in the account manager before its
 * token, sync flags and active profile are set.
 */
package ru.pelraro.mailapp;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;

import ru.pelraro.MailApplication;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.registration.ui.AuthDelegate;
import ru.pelraro.util.ShortcutHelper;

/**
 * Adds the signed-in account to the account manager (type, transport and order number in its
 * data, the session token as its auth token), turns on its contacts and mail sync, and makes it
 * the active account; then registers for pushes, or sends the push settings with it, and adds
 * the launcher's compose and send-photo shortcuts.
 */
public class BaseAuthDelegate<T extends Activity> implements AuthDelegate<T> {

    @Override
    public void onAccountAuthorized(T activity, String login, String password, String token) {
        AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(activity);
        Account account = new Account(login, Authenticator.ACCOUNT_TYPE);
        MailboxProfile profile = new MailboxProfile(login, password);
        // The order number is the account count before this one is added, so the first account
        // gets 0 and a third one gets 2.
        int orderNumber = accountManager.getAccounts().length;
        profile.setOrderNumber(orderNumber);
        boolean added = new AccountAdder(accountManager, account, password)
                .putUserData("order_number", String.valueOf(orderNumber))
                .putUserData("type", profile.getType().toString())
                .putUserData("transport_type", profile.getTransportType().toString())
                .add();
        if (!added) {
            // The account was there already (signed out): it is signed in again.
            accountManager.setUserData(account, "key_unauthorized", null);
            accountManager.setPassword(account, password);
        }
        // Set on both paths, so a returning account's old token is replaced by the new one.
        accountManager.setAuthToken(account, Authenticator.AUTH_TOKEN_TYPE, token);
        // Each authority is marked syncable (1) and set to sync automatically; both calls are
        // needed, because a syncable account can still have automatic sync turned off.
        ContentResolver.setIsSyncable(account, "com.my.mailbox.contacts", 1);
        ContentResolver.setSyncAutomatically(account, "com.my.mailbox.contacts", true);
        ContentResolver.setIsSyncable(account, "com.my.mailbox.content", 1);
        ContentResolver.setSyncAutomatically(account, "com.my.mailbox.content", true);
        CommonDataManager.from(activity).setAccount(profile);
        // Pushes are registered once there is an account to deliver them to; when they are
        // already, the server hears of the added account.
        MailApplication.from(activity).updatePushTransport();
        MailApplication.from(activity).getPushTransport().sendPushSettings();
        // Shortcuts are refreshed last, once the account is registered and active.
        new ShortcutHelper(activity).updateShortcuts();
    }
}
