/*
 * Resolves an account's IMAP server by its name, using the providers_info of the configuration
 * that the context's repository holds when the call is made.
 */
package ru.pelraro.mailbox.cmd.imap;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.AbstractRepository;

/**
 * Finds the IMAP server of the given account in the current configuration's providers.
 */
public class DefaultImapResolveDelegate implements ImapResolveDelegate {

    private final Context mContext;

    public DefaultImapResolveDelegate(Context context) {
        mContext = context;
    }

    @Nullable
    @Override
    public ImapProvider resolveProvider(Account account) {
        // The repository and configuration are fetched on every call, so a configuration change
        // shows up at the next lookup.
        return ProvidersInfo.find(AbstractRepository.from(mContext).getConfiguration().getProvidersInfo(), account.name);
    }
}
