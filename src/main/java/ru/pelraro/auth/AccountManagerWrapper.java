/*
 * Mostly forwards to AccountManager, bound to the application context. Only the account lookups
 * apply mUseAccountManager, which is fixed when the wrapper is made; user data, tokens and
 * passwords are reached for any account passed in. invalidateAccount combines a token drop and a
 * user-data flag into the app's sign-out marking.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's access to the accounts held by Android's account manager. Unless account-manager use
 * was switched on, it sees only the app's own account type.
 */
public class AccountManagerWrapper {

    private final Context mContext;
    private final AccountManager mAccountManager;
    private final boolean mUseAccountManager;

    /**
     * Package-private; Authenticator.createAccountManagerWrapper makes instances and passes the
     * current flag.
     */
    AccountManagerWrapper(Context context, boolean useAccountManager) {
        mContext = context.getApplicationContext();
        mAccountManager = AccountManager.get(mContext);
        mUseAccountManager = useAccountManager;
    }

    public Context getApplicationContext() {
        return mContext;
    }

    /**
     * The account manager needs no preparation; callers that read accounts right after the app
     * starts call this first.
     */
    public void prepare() {
    }

    public Account[] getAccountsByType(String type) {
        // With the switch off, any type but ACCOUNT_TYPE returns an empty array without asking the
        // system. E.g. ValidAccountTypes.MY_COM's value then gives nothing, as it differs from
        // ACCOUNT_TYPE.
        if (!mUseAccountManager && !Authenticator.ACCOUNT_TYPE.equals(type)) {
            return new Account[0];
        }
        return mAccountManager.getAccountsByType(type);
    }

    public List<Account> getAccountsData(String type) {
        // A new mutable list, so callers may change it without touching the array.
        return new ArrayList<>(Arrays.asList(getAccountsByType(type)));
    }

    public Account[] getAccounts() {
        // The app's own type passes the check whatever the switch.
        return getAccountsByType(Authenticator.ACCOUNT_TYPE);
    }

    public String getUserData(Account account, String key) {
        return mAccountManager.getUserData(account, key);
    }

    public void setUserData(Account account, String key, String value) {
        mAccountManager.setUserData(account, key, value);
    }

    public boolean addAccountExplicitly(Account account, String password, Bundle userData) {
        // The system returns false instead of adding, for example when an account with that name
        // and type exists already.
        return mAccountManager.addAccountExplicitly(account, password, userData);
    }

    public void setPassword(Account account, String password) {
        mAccountManager.setPassword(account, password);
    }

    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
                                                   Bundle addAccountOptions, Activity activity,
                                                   AccountManagerCallback<Bundle> callback, Handler handler) {
        // For the app's type the system asks AuthenticatorService, whose answer is an intent for
        // the login screen; the result comes through the future or callback.
        return mAccountManager.addAccount(accountType, authTokenType, requiredFeatures, addAccountOptions, activity,
                callback, handler);
    }

    public AccountManagerFuture<Bundle> updateCredentials(Account account, String authTokenType, Bundle options,
                                                          Activity activity, AccountManagerCallback<Bundle> callback,
                                                          Handler handler) {
        // Same route as addAccount, with the account's name passed to the login screen.
        return mAccountManager.updateCredentials(account, authTokenType, options, activity, callback, handler);
    }

    public String peekToken(Account account, String authTokenType) {
        // Reads only the cached token and never starts the authenticator; null means none is
        // stored.
        return mAccountManager.peekAuthToken(account, authTokenType);
    }

    public void setAuthToken(Account account, String authTokenType, String token) {
        mAccountManager.setAuthToken(account, authTokenType, token);
    }

    /**
     * Marks the account as signed out: its token is dropped and it is flagged unauthorized until
     * its credentials are updated.
     */
    public void invalidateAccount(Account account) {
        // invalidateAuthToken needs the token's value, so it is peeked first; with none stored,
        // only the flag below is set.
        String token = peekToken(account, Authenticator.AUTH_TOKEN_TYPE);
        if (token != null) {
            mAccountManager.invalidateAuthToken(account.type, token);
        }
        setUserData(account, "key_unauthorized", "value_unauthorized");
    }

    public AccountManagerFuture<Boolean> removeAccount(Account account, AccountManagerCallback<Boolean> callback,
                                                       Handler handler) {
        return mAccountManager.removeAccount(account, callback, handler);
    }
}
