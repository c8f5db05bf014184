/*
 * Prefetcher implements these getters, and prefetch states read them to decide whether a command
 * may start now.
 */
package ru.pelraro.mailbox.content.impl.prefetch;

import com.facebook.network.connectionclass.ConnectionQuality;

import ru.pelraro.mailbox.BatteryStateReceiver;
import ru.pelraro.mailbox.NetworkStateReceiver;

/**
 * The conditions a prefetch state waits for before it runs.
 */
public interface PrefetcherEnvironment {

    ConnectionQuality getConnectionQuality();

    BatteryStateReceiver.BatteryState getBatteryState();

    NetworkStateReceiver.NetworkState getNetworkState();
}
