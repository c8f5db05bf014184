/*
 * Default options of the login screen; as written the welcome step always follows a sign-in, and a
 * subclass can override that.
 */
package ru.pelraro.auth;

/**
 * What the login screen offers besides the sign-in form.
 */
public class LoginScreenSettings {

    /**
     * Whether the welcome step follows a successful sign-in.
     */
    public boolean isWelcomeShownAfterLogin() {
        return true;
    }
}
