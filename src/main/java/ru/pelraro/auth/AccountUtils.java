/*
 * Array-to-list helpers: asList gives a new mutable list, empty for null, and toAccountArray sizes
 * its array from the collection, which must not be null.
 */
package ru.pelraro.auth;

import android.accounts.Account;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class AccountUtils {

    private AccountUtils() {
    }

    public static List<Account> asList(Account[] accounts) {
        return accounts == null ? new ArrayList<Account>() : new ArrayList<>(Arrays.asList(accounts));
    }

    public static Account[] toAccountArray(Collection<Account> accounts) {
        return accounts.toArray(new Account[accounts.size()]);
    }
}
