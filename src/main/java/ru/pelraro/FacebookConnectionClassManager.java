/*
 * Keeps the connection class in step with the bandwidth estimate reported through
 * ConnectionClassManagerWrapper. start first sets the class from the current estimate. It then
 * registers a listener that forwards each later bandwidth change to setConnectionClass, and
 * subscribes to app foreground events, on which it calls refresh. stop undoes both registrations.
 */
package ru.pelraro;

import android.app.Activity;
import android.content.Context;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;

import ru.pelraro.mailbox.content.ConnectionClassManagerWrapper;
import ru.pelraro.utils.lifecycle.ApplicationLifecycleHandler;

class FacebookConnectionClassManager extends MailRuConnectionClassManager implements ApplicationLifecycleHandler.ForegroundListener {

    /**
     * Held in a final field so that the instance registered in start is the same one the wrapper
     * can find and remove in stop.
     */
    private final ConnectionClassManager.ConnectionClassStateChangeListener bandwidthListener = new ConnectionClassManager.ConnectionClassStateChangeListener() {
        @Override
        public void onBandwidthStateChange(final ConnectionQuality bandwidthState) {
            setConnectionClass(bandwidthState);
        }
    };

    protected FacebookConnectionClassManager(Context context, SharedPreferencesCompat sharedPreferencesCompat) {
        super(context, sharedPreferencesCompat);
    }

    @Override
    public void start() {
        // Applied before registering so the class reflects the current estimate even if no change
        // is reported afterwards.
        applyCurrentBandwidth();
        ConnectionClassManagerWrapper.register(bandwidthListener);
        ((MailApplication) getContext().getApplicationContext()).getLifecycleHandler().addListener(this);
    }

    @Override
    public void stop() {
        ConnectionClassManagerWrapper.remove(bandwidthListener);
        ((MailApplication) getContext().getApplicationContext()).getLifecycleHandler().removeListener(this);
    }

    private void applyCurrentBandwidth() {
        setConnectionClass(ConnectionClassManagerWrapper.getCurrentBandwidthQuality());
    }

    @Override
    public void onBackground(Activity activity) {
        //nothing
    }

    @Override
    public void onForeground(Activity activity) {
        refresh();
    }
}
