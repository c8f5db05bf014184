/*
 * Derives the connection class from the platform's network type instead of measuring traffic.
 * start sets the class from the active network, if there is one, and then registers a receiver for
 * connectivity changes. Each broadcast maps the reported network through qualityOf, or to UNKNOWN
 * when none is reported. stop unregisters the receiver.
 */
package ru.pelraro;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.facebook.network.connectionclass.ConnectionQuality;

import ru.pelraro.utils.safeutils.ReceiverRegistry;

class NetworkStateConnectionClassManager extends MailRuConnectionClassManager {

    private final MailRuConnectionClassManager.NetworkStateChangeReceiver networkReceiver = new NetworkStateChangeReceiver(new NetworkStateListener() {
        @Override
        public void onNetworkStateChanged(final NetworkInfo info) {
            // A change that carries no network info is treated as lost connectivity.
            ConnectionQuality connectionQuality = ConnectionQuality.UNKNOWN;
            if (info != null) {
                connectionQuality = qualityOf(info);
            }
            setConnectionClass(connectionQuality);
        }
    });

    protected NetworkStateConnectionClassManager(Context context, SharedPreferencesCompat sharedPreferencesCompat) {
        super(context, sharedPreferencesCompat);
    }

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        ReceiverRegistry.from(getContext())
                .register(networkReceiver, filter)
                .execute();
    }

    private void unregisterNetworkReceiver() {
        ReceiverRegistry.from(getContext())
                .unregister(networkReceiver)
                .execute();
    }

    private void refreshQuality() {
        final NetworkInfo info = getActiveNetworkInfo();
        // With no active network the previous class is kept, unlike the receiver path, which sets
        // UNKNOWN.
        if (info != null) {
            setConnectionClass(qualityOf(info));
        }
    }

    private ConnectionQuality qualityOf(final NetworkInfo info) {
        // Any connected or connecting network starts at MODERATE, so Wi-Fi and any mobile subtype
        // not listed below stay MODERATE; a network that is neither connected nor connecting is
        // UNKNOWN.
        ConnectionQuality quality = info.isConnectedOrConnecting() ? ConnectionQuality.MODERATE : ConnectionQuality.UNKNOWN;
        if (info.isConnectedOrConnecting() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Only mobile subtypes refine the baseline: GPRS gives POOR, HSDPA, HSPA and HSUPA
            // give GOOD, EDGE gives MODERATE and LTE gives EXCELLENT. For example, a connecting
            // LTE network yields EXCELLENT.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    quality = ConnectionQuality.POOR;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    quality = ConnectionQuality.GOOD;
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    quality = ConnectionQuality.MODERATE;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    quality = ConnectionQuality.EXCELLENT;
                    break;
            }
        }
        return quality;
    }

    @Override
    public void start() {
        // Set before registering so the class is current even if no broadcast arrives.
        refreshQuality();
        registerNetworkReceiver();
    }

    @Override
    public void stop() {
        unregisterNetworkReceiver();
    }
}
