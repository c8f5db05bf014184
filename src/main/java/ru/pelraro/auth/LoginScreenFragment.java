/*
 * Static checks for sign-in screens: email syntax through the authenticator's validator, and
 * whether the app already holds an account that is still signed in.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.content.Context;

/**
 * Checks on the logins the sign-in screens are given.
 */
public final class LoginScreenFragment {

    private LoginScreenFragment() {
    }

    public static boolean isValidEmail(String login) {
        return Authenticator.EmailValidator.isValid(login);
    }

    /**
     * Whether the app already holds a signed-in account of that name and type.
     */
    public static boolean hasAccount(Context context, String name, String type) {
        AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(context);
        // Names match ignoring case, and the first matching account decides.
        for (Account account : accountManager.getAccountsByType(type)) {
            if (account.name.equalsIgnoreCase(name)) {
                // An account marked unauthorized in its user data counts as not held.
                return !"value_unauthorized".equals(accountManager.getUserData(account, "key_unauthorized"));
            }
        }
        return false;
    }
}
