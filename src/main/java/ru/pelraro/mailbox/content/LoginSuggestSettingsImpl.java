/*
 * Adapts the remote configuration to the settings the login suggest screen expects. Both lists are
 * read once in the constructor, so later configuration changes are not seen by an existing
 * instance.
 */
package ru.pelraro.mailbox.content;

import java.util.List;

import ru.pelraro.auth.LoginSuggestFragment;

/**
 * The login suggest settings as the remote configuration gives them.
 */
public class LoginSuggestSettingsImpl implements LoginSuggestFragment.LoginSuggestSettings {

    private final List<String> mDomains;
    private final List<String> mAccountTypes;

    public LoginSuggestSettingsImpl(Configuration configuration) {
        // The lists are kept as returned, not copied, so they are the same objects the
        // configuration handed out.
        mDomains = configuration.getDomainsForSignInSuggests();
        mAccountTypes = configuration.getAccountManagerTypesForSignInSuggests();
    }

    @Override
    public List<String> getDomainsForSignInSuggests() {
        return mDomains;
    }

    @Override
    public List<String> getAccountManagerTypesForSignInSuggests() {
        return mAccountTypes;
    }
}
