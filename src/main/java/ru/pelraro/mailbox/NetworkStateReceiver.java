/*
 * Base for connectivity listeners. On each broadcast it reads the active network from
 * ConnectivityManager, maps it to one of four states and hands that state to the subclass through
 * onNetworkStateChanged.
 */
package ru.pelraro.mailbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Listens to connectivity broadcasts and reports the kind of network now in use.
 */
public abstract class NetworkStateReceiver extends BroadcastReceiver {

    public enum NetworkState {
        NONE,
        WIFI,
        MOBILE,
        OTHER
    }

    private final Context mContext;

    public NetworkStateReceiver(Context context) {
        // Keeps the application context, so the receiver never holds an Activity.
        mContext = context.getApplicationContext();
    }

    protected Context getContext() {
        return mContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Uses the context delivered with the broadcast, not the stored one.
        onNetworkStateChanged(getNetworkState(context, getNetworkInfo(context)));
    }

    protected abstract void onNetworkStateChanged(NetworkState state);

    protected static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    protected static NetworkState getNetworkState(Context context, NetworkInfo info) {
        // A network that exists but is not yet connected also counts as NONE.
        if (info == null || !info.isConnected()) {
            return NetworkState.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkState.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkState.MOBILE;
            // Any other transport, such as ConnectivityManager.TYPE_ETHERNET, falls here.
            default:
                return NetworkState.OTHER;
        }
    }
}
