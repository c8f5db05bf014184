/*
 * Routes a finished configuration request to error, cancellation or update, and lets subscribers
 * opt out through unregister.
 */
package ru.pelraro.config;

import ru.pelraro.mailbox.cmd.CommandCallbacks;
import ru.pelraro.mailbox.content.Configuration;

public abstract class ConfigurationCallback implements CommandCallbacks.CommandCallback<Configuration> {
    private boolean mIsRegistered = true;

    @Override
    public void onDone(Configuration result) {
        // Null is checked first, so a failed load reaches onError even after unregister.
        if (result == null) {
            onError(new LoadConfigurationException());
        } else if (!mIsRegistered) {
            onCancelled();
        } else {
            onConfigurationUpdated(result);
        }
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onError(Exception e) {

    }

    public abstract void onConfigurationUpdated(Configuration configuration);

    public void unregister() {
        mIsRegistered = false;
    }
}
