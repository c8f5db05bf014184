/*
 * Carries the login of the account that a NO_AUTH or BAD_SESSION status asks to sign in again.
 */
package ru.pelraro.mailbox.cmd.server;

/**
 * Names the account whose authorization a failed request needs.
 */
public class AuthData {

    private final String mLogin;

    public AuthData(String login) {
        mLogin = login;
    }

    public String getLogin() {
        return mLogin;
    }
}
