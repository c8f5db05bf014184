/*
 * One callback, receiving the typed activity plus the login, password and token that signed in.
 */
package ru.pelraro.registration.ui;

import android.app.Activity;

/**
 * Finishes a sign-in or registration: stores the account and makes it the active one.
 */
public interface AuthDelegate<T extends Activity> {

    void onAccountAuthorized(T activity, String login, String password, String token);
}
