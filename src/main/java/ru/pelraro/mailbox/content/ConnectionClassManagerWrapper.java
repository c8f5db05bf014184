/*
 * Static pass-throughs to the connection-class library's singleton manager, used to read the
 * current bandwidth quality and to add or remove listeners for its changes.
 */
package ru.pelraro.mailbox.content;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;

/**
 * The app's one way to the connection-class library's bandwidth estimate.
 */
public final class ConnectionClassManagerWrapper {

    /**
     * Private so that this stateless class is never instantiated.
     */
    private ConnectionClassManagerWrapper() {
    }

    public static ConnectionQuality getCurrentBandwidthQuality() {
        return ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
    }

    /**
     * A listener added here stays registered with the library singleton until remove is called
     * with the same instance.
     */
    public static void register(ConnectionClassManager.ConnectionClassStateChangeListener listener) {
        ConnectionClassManager.getInstance().register(listener);
    }

    public static void remove(ConnectionClassManager.ConnectionClassStateChangeListener listener) {
        ConnectionClassManager.getInstance().remove(listener);
    }
}
