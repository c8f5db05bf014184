/*
 * Adds a write path to a configuration source: createConfigurationSaver returns a command that
 * stores the given configuration when run, pairing with the inherited loader.
 */
package ru.pelraro.config.sources;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.content.Configuration;

/**
 * A configuration source that can also store a configuration.
 */
public interface EditableConfigurationProvider extends ConfigurationProvider {
    Command createConfigurationSaver(Configuration configuration);
}
