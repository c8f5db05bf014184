/*
 * Called once with the current quality when added, then on each change after the manager's
 * listeners.
 */
package ru.pelraro;

import com.facebook.network.connectionclass.ConnectionQuality;

/**
 * A debug indicator that shows the connection quality of one manager.
 */
public interface IndicatorCallback {
    void onConnectionClassChanged(ConnectionQuality connectionQuality);

    void reset();
}
