/*
 * Keeps per-plate state in the default shared preferences: the time the plate was postponed, the
 * time it was last shown and an executed flag. Each value is stored under the lowercased prefix
 * plus a fixed suffix. Times are wall-clock milliseconds, and unset values read back as 0 or
 * false.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PlateStateStorage {

    private final String prefix;
    private final SharedPreferences preferences;

    public PlateStateStorage(Context context, String prefix) {
        // Lowercasing makes prefixes that differ only in case share keys. A null prefix throws
        // here.
        this.prefix = prefix.toLowerCase();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setPostponedTime() {
        // apply() writes to disk asynchronously, but the in-memory value is visible to the next
        // read at once.
        preferences.edit().putLong(postponedTimeKey(), System.currentTimeMillis()).apply();
    }

    public void setLastShownTime() {
        preferences.edit().putLong(lastShownTimeKey(), System.currentTimeMillis()).apply();
    }

    public long getLastShownTime() {
        return preferences.getLong(lastShownTimeKey(), 0);
    }

    public long getPostponedTime() {
        return preferences.getLong(postponedTimeKey(), 0);
    }

    public void setExecuted() {
        preferences.edit().putBoolean(executedKey(), true).apply();
    }

    public void clearExecuted() {
        // Writes false explicitly instead of removing the key, which reads back the same as an
        // unset key.
        preferences.edit().putBoolean(executedKey(), false).apply();
    }

    public boolean isExecuted() {
        return preferences.getBoolean(executedKey(), false);
    }

    private String executedKey() {
        return key("_is_executed");
    }

    private String postponedTimeKey() {
        return key("_postponed_time");
    }

    private String lastShownTimeKey() {
        return key("_last_shown_time");
    }

    private String key(String type) {
        // Example: prefix "Share" with "_postponed_time" gives the key "share_postponed_time".
        return prefix + type;
    }

}
