/*
 * Subclass of AccountLoginFragment whose factory presets the login.
 */
package ru.pelraro.mailapp;

import android.os.Bundle;

import ru.pelraro.auth.AccountLoginFragment;
import ru.pelraro.auth.LoginActivity;

/**
 * The sign-in form of this app's login screen.
 */
public class MailRuLoginFragment extends AccountLoginFragment {

    public static MailRuLoginFragment newInstance(String email, Bundle extras) {
        // The extras are copied into a new Bundle, so the caller's bundle is left unchanged;
        // EXTRA_LOGIN is written afterwards, overriding any value the extras carried, and may be
        // null.
        Bundle arguments = extras == null ? new Bundle() : new Bundle(extras);
        arguments.putString(LoginActivity.EXTRA_LOGIN, email);
        MailRuLoginFragment fragment = new MailRuLoginFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
