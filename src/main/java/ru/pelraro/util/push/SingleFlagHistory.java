package ru.pelraro.util.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Push availability history kept as one boolean preference.
 */
public class SingleFlagHistory implements DefaultPushUpdater.PushHistory {
    private final SharedPreferences mPreferences;
    private final String mKey;

    public SingleFlagHistory(Context context, String key) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mKey = key;
    }

    @Override
    public boolean wasAvailableLastTime() {
        return mPreferences.getBoolean(mKey, false);
    }

    @Override
    public boolean hasRecord() {
        return mPreferences.contains(mKey);
    }

    @Override
    public void storeCurrentState(boolean isAvailableNow) {
        mPreferences.edit().putBoolean(mKey, isAvailableNow).apply();
    }
}
