/*
 * A callback that receives the new network state each time it changes.
 */
package ru.pelraro.util;

import ru.pelraro.mailbox.NetworkStateReceiver;

/**
 * Told of each change of the network state.
 */
public interface NetworkStateListener {
    void onNetworkStateChanged(NetworkStateReceiver.NetworkState state);
}
