/*
 * Static helpers that read and write two values in the SharedPreferences the caller passes.
 * Setters and getters must get the same preferences file to see each other's values. The private
 * constructor prevents instances.
 */
package ru.pelraro.registration;

import android.content.SharedPreferences;

/**
 * How the user last entered the app, kept for the install tracker: whether an account was just
 * registered, and the kind of sign-in (2: sign in, 3: sign in to another account; 0: none).
 */
public final class Statistic {

    private static final String KEY_REGISTRATION = "statistic_registration_flag";
    private static final String KEY_ENTER_TYPE = "statistic_enter_type";

    private Statistic() {
    }

    public static boolean getRegistrationFlag(SharedPreferences preferences) {
        // Returns false when the flag was never stored.
        return preferences.getBoolean(KEY_REGISTRATION, false);
    }

    public static void setRegistrationFlag(SharedPreferences preferences, boolean registration) {
        // apply updates the in-memory values at once and writes to disk in the background, so an
        // immediate read sees the new value.
        preferences.edit().putBoolean(KEY_REGISTRATION, registration).apply();
    }

    public static int getEnterType(SharedPreferences preferences) {
        // Returns 0, meaning no sign-in, when nothing was stored.
        return preferences.getInt(KEY_ENTER_TYPE, 0);
    }

    public static void setEnterType(SharedPreferences preferences, int enterType) {
        preferences.edit().putInt(KEY_ENTER_TYPE, enterType).apply();
    }
}
