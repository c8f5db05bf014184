/*
 * Lets callers obtain configuration without knowing where it is stored; each call to
 * createConfigurationLoader yields a command to run.
 */
package ru.pelraro.config.sources;

import ru.pelraro.mailbox.cmd.Command;

/**
 * A source of the configuration: gives the command that loads it (the command's result is the
 * configuration, or null when the source has none).
 */
public interface ConfigurationProvider {
    Command createConfigurationLoader();
}
