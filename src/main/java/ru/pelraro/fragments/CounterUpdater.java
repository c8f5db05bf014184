/*
 * Collects a plate's shown count, app version and closed flag, and writes them together under keys
 * built from the prefix. A value left unset is not written, so the earlier stored value stays.
 * save clears what was set, so a later save writes only newer values.
 */
package ru.pelraro.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Writes a plate's show counter under the "&lt;prefix&gt;_..." keys {@link ShowCounter} reads; the
 * values set are stored by {@link #save()}.
 */
public class CounterUpdater {

    private final SharedPreferences mPreferences;
    private final String mPrefix;
    /**
     * Boxed so that null can mean "not set since the last save".
     */
    private Integer mTimesShown;
    private Integer mAppVersion;
    private Boolean mClosed;

    public CounterUpdater(Context context, String prefix) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefix = prefix;
    }

    public void setTimesShown(int timesShown) {
        mTimesShown = timesShown;
    }

    public void setAppVersion(int appVersion) {
        mAppVersion = appVersion;
    }

    public void setClosed(boolean closed) {
        mClosed = closed;
    }

    protected String getPrefix() {
        return mPrefix;
    }

    /**
     * Writes only the values set since the last save.
     */
    public void save() {
        SharedPreferences.Editor editor = mPreferences.edit();
        if (mTimesShown != null) {
            editor.putInt(mPrefix + "_times_shown", mTimesShown);
        }
        // When a subclass returns false from storesAppVersion, the version key is never written.
        if (mAppVersion != null && storesAppVersion()) {
            editor.putInt(mPrefix + "_plate_app_version", mAppVersion);
        }
        if (mClosed != null) {
            editor.putBoolean(mPrefix + "_plate_closed", mClosed);
        }
        // apply changes the in-memory preferences at once and writes to disk asynchronously.
        editor.apply();
        mTimesShown = null;
        mAppVersion = null;
        mClosed = null;
    }

    protected boolean storesAppVersion() {
        return true;
    }
}
