/*
 * Base for quality sources. Subclasses implement start and stop and report through
 * setConnectionClass, while activate and deactivate guard them so each runs only on a real state
 * change. A new quality goes first to all listeners, then to all indicators. An unchanged value
 * notifies nobody, and null counts as UNKNOWN.
 */
package ru.pelraro;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the current connection quality and tells listeners and debug indicators when it changes.
 */
public abstract class ConnectionClassManager implements ConnectionQualityProvider {

    /**
     * Copy-on-write lists let callbacks add or remove themselves during a notification, because
     * each loop walks a snapshot. Duplicates are kept, so a listener added twice is called twice.
     */
    private final List<ru.pelraro.connection.ConnectionClassListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<IndicatorCallback> mIndicators = new CopyOnWriteArrayList<>();
    private volatile ConnectionQuality mConnectionQuality = ConnectionQuality.UNKNOWN;
    private volatile boolean mActive;

    public interface ConnectionClassListener extends ru.pelraro.connection.ConnectionClassListener {
    }

    public abstract void start();

    public abstract void stop();

    public void activate() {
        if (!mActive) {
            mActive = true;
            start();
        }
    }

    public void deactivate() {
        if (mActive) {
            mActive = false;
            stop();
        }
    }

    public boolean isActive() {
        return mActive;
    }

    @Override
    public ConnectionQuality getConnectionQuality() {
        return mConnectionQuality;
    }

    protected void setConnectionClass(ConnectionQuality quality) {
        // Example: with the current value UNKNOWN, a null argument returns below without
        // notifying, since null becomes UNKNOWN.
        ConnectionQuality newQuality = quality == null ? ConnectionQuality.UNKNOWN : quality;
        if (newQuality == mConnectionQuality) {
            return;
        }
        mConnectionQuality = newQuality;
        for (ru.pelraro.connection.ConnectionClassListener listener : mListeners) {
            listener.onConnectionClassChanged(newQuality);
        }
        for (IndicatorCallback indicator : mIndicators) {
            indicator.onConnectionClassChanged(newQuality);
        }
    }

    public void addListener(ru.pelraro.connection.ConnectionClassListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(ru.pelraro.connection.ConnectionClassListener listener) {
        mListeners.remove(listener);
    }

    public void addIndicator(IndicatorCallback callback) {
        mIndicators.add(callback);
        // A new indicator gets the current value at once, so it shows the quality without waiting
        // for a change.
        callback.onConnectionClassChanged(mConnectionQuality);
    }

    public void removeIndicator(IndicatorCallback callback) {
        mIndicators.remove(callback);
    }
}
