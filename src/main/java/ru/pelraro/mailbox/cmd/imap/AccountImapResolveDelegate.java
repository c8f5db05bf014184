/*
 * Resolves the IMAP server from a login and sign-in type fixed at construction, not from the
 * Account it is handed. Only the DEFAULT type gets a lookup, in the repository's current
 * providers_info.
 */
package ru.pelraro.mailbox.cmd.imap;

import android.accounts.Account;
import android.support.annotation.Nullable;

import ru.pelraro.AbstractRepository;
import ru.pelraro.auth.Authenticator;

/**
 * Finds the IMAP server for one known login in the configuration's providers; an account signed
 * in another way (SMS, OAuth) than by password has none.
 */
public class AccountImapResolveDelegate implements ImapResolveDelegate {

    private final AbstractRepository mRepository;
    private final Authenticator.Type mType;
    private final String mLogin;

    public AccountImapResolveDelegate(AbstractRepository repository, Authenticator.Type type, String login) {
        mRepository = repository;
        mType = type;
        mLogin = login;
    }

    @Nullable
    @Override
    public ImapProvider resolveProvider(Account account) {
        // Every non-DEFAULT type returns null without reading the configuration.
        if (mType != Authenticator.Type.DEFAULT) {
            return null;
        }
        // The account argument is ignored, so one instance always answers for mLogin.
        return ProvidersInfo.find(mRepository.getConfiguration().getProvidersInfo(), mLogin);
    }
}
