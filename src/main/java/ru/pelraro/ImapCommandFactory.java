/*
 * Static factory for IMAP resolve delegates: one bound to a repository, an account type and a
 * login, and a default one built from the context alone.
 */
package ru.pelraro;

import android.content.Context;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.cmd.imap.AccountImapResolveDelegate;
import ru.pelraro.mailbox.cmd.imap.DefaultImapResolveDelegate;
import ru.pelraro.mailbox.cmd.imap.ImapResolveDelegate;

public abstract class ImapCommandFactory {

    public static ImapResolveDelegate createImapCommand(Context context, AbstractRepository repository, Authenticator.Type type, String login) {
        return identity(context, new AccountImapResolveDelegate(repository, type, login));
    }

    public static ImapResolveDelegate createDefaultImapCommand(Context context) {
        return identity(context, new DefaultImapResolveDelegate(context));
    }

    /**
     * Passes the delegate through as it is, so each factory method returns exactly the delegate it
     * constructs.
     */
    private static ImapResolveDelegate identity(Context context, ImapResolveDelegate convertImap) {
        return convertImap;
    }
}
