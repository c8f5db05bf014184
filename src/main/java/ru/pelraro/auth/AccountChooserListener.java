/*
 * Callbacks of an account chooser: an account picked, or the choice cancelled.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.support.annotation.NonNull;

public interface AccountChooserListener {
    void onAccountChosen(@NonNull Account account);

    void onAccountChooserCancelled();
}
