package ru.pelraro.util.push.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

/**
 * Keeps the push token, and the one it replaced, in private shared preferences.
 */
public class SharedPreferencesTokenStorage implements GcmPushTransport.TokenStorage {
    private static final String PREFS_NAME = "push_token_storage";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_EXPIRED_TOKEN = "expired_token";

    private final SharedPreferences mPreferences;

    public SharedPreferencesTokenStorage(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Marks the current token as the expired one.
     */
    @Override
    public void saveExpiredToken() {
        String token = loadToken();
        if (token != null) {
            mPreferences.edit().putString(KEY_EXPIRED_TOKEN, token).apply();
        }
    }

    @Override
    public String loadToken() {
        return mPreferences.getString(KEY_TOKEN, null);
    }

    @Nullable
    @Override
    public String loadExpiredToken() {
        return mPreferences.getString(KEY_EXPIRED_TOKEN, null);
    }

    @Override
    public void saveToken(String token) {
        mPreferences.edit().putString(KEY_TOKEN, token).apply();
    }

    @Override
    public void clearToken() {
        mPreferences.edit().remove(KEY_TOKEN).apply();
    }

    @Override
    public void clearExpiredToken() {
        mPreferences.edit().remove(KEY_EXPIRED_TOKEN).apply();
    }
}
