/*
 * Gives the same per-account signature key as SettingsKeys.getAccountKey by delegating to it.
 */
package ru.pelraro.fragments.settings;

/**
 * Settings key of an account's signature, as {@link SettingsKeys#getAccountKey(String)}.
 */
public class b {

    private b() {
    }

    public static String b(String login) {
        return SettingsKeys.getAccountKey(login);
    }
}
