/*
 * Signals that no configuration could be loaded, with a fixed message.
 */
package ru.pelraro.config;

public class LoadConfigurationException extends Exception {
    public LoadConfigurationException() {
        super("Unable to load configuration");
    }
}
