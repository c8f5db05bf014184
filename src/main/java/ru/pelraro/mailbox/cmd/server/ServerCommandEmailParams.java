/*
 * Base params for commands that only need to identify the account: the login is sent as the GET
 * parameter "email".
 */
package ru.pelraro.mailbox.cmd.server;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Params that carry only the account's e-mail.
 */
public class ServerCommandEmailParams extends MailboxParams {

    @Param(method = HttpMethod.GET, name = "email")
    private final String mEmail;

    public ServerCommandEmailParams(MailboxContext mailboxContext) {
        super(mailboxContext);
        // The login is read once, when the params are built.
        mEmail = getLogin();
    }
}
