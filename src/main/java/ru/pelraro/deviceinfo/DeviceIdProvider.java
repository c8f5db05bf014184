/*
 * Returns the system's Android id when it is non-empty. Otherwise it returns a random UUID,
 * generated the first time it is needed and stored in the default preferences, so later calls and
 * later runs give the same value while the app's preferences last.
 */
package ru.pelraro.deviceinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The id of this device as the app reports it: the system's Android id, or, where the system has
 * none, an id made once and kept in the preferences.
 */
public class DeviceIdProvider {

    private static final String KEY_DEVICE_ID = "device_id";

    public String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String id = preferences.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background, and the new id is returned at once either way.
            preferences.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
