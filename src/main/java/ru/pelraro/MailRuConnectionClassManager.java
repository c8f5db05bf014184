/*
 * Keeps one connection quality for each concrete subclass across restarts. The constructor
 * restores it from preferences, and every later change goes through the overridden setter, which
 * writes it back. refresh() forces UNKNOWN when no network is connected. The inner receiver reads
 * the active network through the same manager on each broadcast.
 */
package ru.pelraro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.network.connectionclass.ConnectionQuality;

/**
 * Base of the app's connection-class managers: starts from the quality it saved last time, saves
 * each change, and drops to UNKNOWN on refresh when there is no connected network.
 */
abstract class MailRuConnectionClassManager extends ConnectionClassManager {

    private final Context mContext;
    private final SharedPreferencesCompat mPreferences;
    private final String mPrefsKey;

    protected MailRuConnectionClassManager(Context context, SharedPreferencesCompat sharedPreferencesCompat) {
        mContext = context.getApplicationContext();
        mPreferences = sharedPreferencesCompat;
        // The key uses the runtime subclass's simple name, so each subclass keeps its own value; a
        // subclass named Foo stores under "connection_class_Foo".
        mPrefsKey = "connection_class_" + getClass().getSimpleName();
        // Calls the superclass setter, not the override, so restoring does not write the value
        // straight back.
        super.setConnectionClass(readSavedQuality());
    }

    private ConnectionQuality readSavedQuality() {
        String saved = mPreferences.getString(mPrefsKey, ConnectionQuality.UNKNOWN.name());
        try {
            // A stored string that names no constant makes valueOf throw, and it is then read as
            // UNKNOWN, as a missing key already is through the default.
            return ConnectionQuality.valueOf(saved);
        } catch (IllegalArgumentException e) {
            return ConnectionQuality.UNKNOWN;
        }
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    protected void setConnectionClass(ConnectionQuality quality) {
        super.setConnectionClass(quality);
        // Saves what the superclass reports after the call rather than the argument, so the stored
        // value always matches its state.
        mPreferences.putString(mPrefsKey, getConnectionQuality().name());
    }

    public void refresh() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnectedOrConnecting()) {
            setConnectionClass(ConnectionQuality.UNKNOWN);
        }
    }

    protected NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public interface NetworkStateListener {
        void onNetworkStateChanged(NetworkInfo info);
    }

    /**
     * Hands the active network (null when there is none) to the listener on each connectivity
     * change.
     */
    public class NetworkStateChangeReceiver extends BroadcastReceiver {

        private final NetworkStateListener mListener;

        public NetworkStateChangeReceiver(NetworkStateListener listener) {
            mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent is not read, so the listener always gets the network as it is now.
            mListener.onNetworkStateChanged(getActiveNetworkInfo());
        }
    }
}
