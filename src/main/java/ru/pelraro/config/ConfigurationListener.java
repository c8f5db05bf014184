/*
 * Receives a Configuration once one is ready to be used.
 */
package ru.pelraro.config;

import ru.pelraro.mailbox.content.Configuration;

public interface ConfigurationListener {
    void onConfigurationReady(Configuration configuration);
}
