/*
 * Combines three ConnectionClassManager sources into one quality. start() hooks a shared listener
 * onto each source and activates it, and any source change re-runs update(). update() takes the
 * first non-UNKNOWN quality in the fixed order speed test, library, network type and publishes it
 * through setConnectionClass. stop() unhooks and deactivates the sources.
 */
package ru.pelraro;

import com.facebook.network.connectionclass.ConnectionQuality;

/**
 * Joins the three managers: the measured (speed test) quality when it is known, else the
 * library's, else the one derived from the network type.
 */
public class CompositeConnectionClassManager extends ConnectionClassManager {

    private final ConnectionClassManager mFacebookManager;
    private final ConnectionClassManager mHttpManager;
    private final ConnectionClassManager mHardwareManager;

    /**
     * One listener instance serves all sources, so removeListener in stop() can find it again; the
     * reported quality is ignored and update() rereads every source.
     */
    private final ru.pelraro.connection.ConnectionClassListener mSourceListener = new ru.pelraro.connection.ConnectionClassListener() {
        @Override
        public void onConnectionClassChanged(ConnectionQuality connectionQuality) {
            update();
        }
    };

    public CompositeConnectionClassManager(ConnectionClassManager facebookManager, ConnectionClassManager httpManager,
                                           ConnectionClassManager hardwareManager) {
        mFacebookManager = facebookManager;
        mHttpManager = httpManager;
        mHardwareManager = hardwareManager;
    }

    public ConnectionClassManager getFacebookManager() {
        return mFacebookManager;
    }

    public ConnectionClassManager getHttpManager() {
        return mHttpManager;
    }

    public ConnectionClassManager getHardwareManager() {
        return mHardwareManager;
    }

    @Override
    public void start() {
        for (ConnectionClassManager manager : sources()) {
            manager.addListener(mSourceListener);
            manager.activate();
        }
        // A source that was already active keeps its quality without firing a change, so the
        // quality is read once here after hooking everything up.
        update();
    }

    @Override
    public void stop() {
        for (ConnectionClassManager manager : sources()) {
            manager.removeListener(mSourceListener);
            manager.deactivate();
        }
    }

    private ConnectionClassManager[] sources() {
        return new ConnectionClassManager[]{mHttpManager, mFacebookManager, mHardwareManager};
    }

    private void update() {
        ConnectionQuality quality = ConnectionQuality.UNKNOWN;
        for (ConnectionClassManager manager : sources()) {
            // Example: speed test UNKNOWN, library GOOD, network type POOR gives GOOD; all three
            // UNKNOWN gives UNKNOWN.
            if (manager.getConnectionQuality() != ConnectionQuality.UNKNOWN) {
                quality = manager.getConnectionQuality();
                break;
            }
        }
        setConnectionClass(quality);
    }
}
