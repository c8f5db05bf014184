/*
 * Gathers an account, its password and string user data, then adds them through the account
 * manager wrapper in a single call. Callers chain putUserData calls and finish with add, which
 * returns the wrapper's answer unchanged.
 */
package ru.pelraro.mailapp;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.auth.AccountManagerWrapper;

/**
 * Adds one account with its password and user data to the account manager.
 */
public class AccountAdder {

    private final AccountManagerWrapper mAccountManager;
    private final Account mAccount;
    private final String mPassword;
    /**
     * Starts empty and is filled only by putUserData before add passes it on.
     */
    private final Bundle mUserData = new Bundle();

    public AccountAdder(AccountManagerWrapper accountManager, Account account, String password) {
        mAccountManager = accountManager;
        mAccount = account;
        mPassword = password;
    }

    /**
     * A later value for the same key replaces the earlier one; returns this so that calls can be
     * chained.
     */
    public AccountAdder putUserData(String key, String value) {
        mUserData.putString(key, value);
        return this;
    }

    /**
     * False when the account manager refuses the account, for example because it already holds
     * one of that name.
     */
    public boolean add() {
        // The same adder can be called again; each call passes the same account, password and user
        // data.
        return mAccountManager.addAccountExplicitly(mAccount, mPassword, mUserData);
    }
}
