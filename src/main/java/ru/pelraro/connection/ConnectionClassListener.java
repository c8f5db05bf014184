/*
 * Callback contract for reacting to each new connection quality value reported by a
 * connection-class manager.
 */
package ru.pelraro.connection;

import com.facebook.network.connectionclass.ConnectionQuality;

/**
 * Told each time a connection-class manager changes its connection quality.
 */
public interface ConnectionClassListener {
    void onConnectionClassChanged(ConnectionQuality connectionQuality);
}
