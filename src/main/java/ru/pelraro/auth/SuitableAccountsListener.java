/*
 * Receives one of three outcomes of an account lookup for a calling app: the accounts found, a
 * failure to load them, or a refused caller.
 */
package ru.pelraro.auth;

import android.accounts.Account;

import java.util.List;

/**
 * Told which of the app's accounts may sign in to the app that asked.
 */
public interface SuitableAccountsListener {
    void onSuitableAccountsLoaded(List<Account> suitableAccounts);

    void onAccountsLoadFailed();

    void onUntrustedCaller();
}
