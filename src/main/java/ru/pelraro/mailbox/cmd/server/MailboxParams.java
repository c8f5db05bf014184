/*
 * Base for command params: it keeps the mailbox context and derives the login from its profile.
 */
package ru.pelraro.mailbox.cmd.server;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Params of a command that works for one mailbox; two params are equal when they belong to the
 * same account.
 */
public abstract class MailboxParams {

    private final MailboxContext mMailboxContext;

    public MailboxParams(MailboxContext mailboxContext) {
        mMailboxContext = mailboxContext;
    }

    public MailboxContext getMailboxContext() {
        return mMailboxContext;
    }

    public String getLogin() {
        // A null context or a null profile gives a null login instead of throwing.
        return mMailboxContext != null && mMailboxContext.getProfile() != null
                ? mMailboxContext.getProfile().getLogin() : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The classes must match exactly, so params of different commands never equal each other,
        // even for the same login.
        if (o == null || getClass() != o.getClass()) return false;
        String login = getLogin();
        String otherLogin = ((MailboxParams) o).getLogin();
        // Two params that both have no login are equal.
        return login != null ? login.equals(otherLogin) : otherLogin == null;
    }

    @Override
    public int hashCode() {
        String login = getLogin();
        return login != null ? login.hashCode() : 0;
    }
}
