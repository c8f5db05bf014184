/*
 * Hands a loaded Configuration to a listener that may come and go, holding the listener only
 * weakly. A configuration that arrives while no listener is attached is kept for the next attach.
 * After one delivery the observer unregisters, so later onDone results become onCancelled.
 */
package ru.pelraro.config;

import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.Detachable;

public class DetachableConfigurationObserver extends ConfigurationCallback implements Detachable<ConfigurationListener> {
    private static final long serialVersionUID = 338360344483144916L;

    /**
     * Transient, so after deserialization neither a pending configuration nor a listener is kept.
     */
    private transient Configuration pendingConfiguration;
    private transient WeakReference<ConfigurationListener> listenerRef;

    @Override
    public void onConfigurationUpdated(Configuration configuration) {
        ConfigurationListener listener = getListener();
        if (listener != null) {
            listener.onConfigurationReady(configuration);
            unregister();
        } else {
            pendingConfiguration = configuration;
        }
    }

    @Override
    public void onAttach(ConfigurationListener listener) {
        // A pending configuration is handed over at once, and the listener is not stored because
        // nothing more will follow.
        if (pendingConfiguration != null) {
            listener.onConfigurationReady(pendingConfiguration);
            pendingConfiguration = null;
            unregister();
        } else {
            listenerRef = new WeakReference<>(listener);
        }
    }

    @Override
    public void onDetach() {
        listenerRef = null;
    }

    @Override
    public boolean isEmpty() {
        return getListener() == null;
    }

    @Nullable
    private ConfigurationListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }
}
