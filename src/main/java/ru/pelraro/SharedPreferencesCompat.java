/*
 * Reads pass straight through. Each putString opens its own editor and applies it, so the value is
 * in memory at once and written to disk in the background, with no result reported.
 */
package ru.pelraro;

import android.content.SharedPreferences;

/**
 * Small wrapper over SharedPreferences that writes with apply().
 */
public class SharedPreferencesCompat {

    private final SharedPreferences mPreferences;

    public SharedPreferencesCompat(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
