/*
 * Supplies login suggest settings built from the repository's current configuration. The settings
 * are applied again whenever a new configuration arrives, and this stops when the fragment
 * detaches.
 */
package ru.pelraro.fragments.mailbox;

import ru.pelraro.AbstractRepository;
import ru.pelraro.auth.LoginSuggestFragment;
import ru.pelraro.config.ConfigurationCallback;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.LoginSuggestSettingsImpl;
import ru.pelraro.utils.Locator;

public class ConfigurableLoginSuggestFragment extends LoginSuggestFragment {
    private final ConfigurationCallback configListener = new ConfigurationCallback() {

        @Override
        public void onConfigurationUpdated(Configuration value) {
            ConfigurableLoginSuggestFragment.this.applySettings(new LoginSuggestSettingsImpl(value));
        }
    };

    @Override
    public LoginSuggestFragment.LoginSuggestSettings getSuggestSettings() {
        AbstractRepository repository = Locator.from(getContext()).locate(AbstractRepository.class);
        // The listener is subscribed on each call, before the current configuration is read, so
        // later updates reach applySettings through the inner callback.
        repository.getRequest().observe(CommandExecutors.getDefaultExecutor(), configListener);
        return new LoginSuggestSettingsImpl(repository.getConfiguration());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the shared listener so configuration updates stop once the fragment is
        // detached.
        configListener.unregister();

    }
}
