/*
 * Builds readable account names from user data stored with each account in the system
 * AccountManager, as a base for list adapters. The manager comes from the application context
 * once, in the constructor, and subclasses reach it through getAccountManager.
 */
package ru.pelraro.fragments.adapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AccountBaseAdapter extends BaseAdapter {

    private final AccountManager accountManager;

    public AccountBaseAdapter(Context context) {
        accountManager = AccountManager.get(context.getApplicationContext());
    }

    protected AccountManager getAccountManager() {
        return accountManager;
    }

    /**
     * The account is looked up by name under a fixed account type. Empty or missing name parts are
     * skipped, so "Ann" with no last name gives "Ann", and two missing parts give an empty string.
     */
    protected String getAccountDisplayName(String accountName) {
        Account account = new Account(accountName, "com.my.mail");
        String firstName = accountManager.getUserData(account, "account_key_first_name");
        String lastName = accountManager.getUserData(account, "account_key_last_name");
        List<String> result = new ArrayList<>();
        if (!TextUtils.isEmpty(firstName)) {
            result.add(firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            result.add(lastName);
        }
        return TextUtils.join(" ", result);
    }
}
