/*
 * Runs the normal server request first. It then looks up the account's cached session token in
 * AccountManager and invalidates it. The status from the server is returned unchanged. The local
 * step runs whatever that status is.
 */
package ru.pelraro.mailbox.cmd.server;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Ends the account's session on the server, then drops it on the device whatever the server said.
 */
@UrlPath(path = "logout")
public class LogoutCommand extends BaseServerCommand<ServerCommandEmailParams, Void> {

    public LogoutCommand(Context context, MailboxContext mailboxContext) {
        super(context, new ServerCommandEmailParams(mailboxContext));
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        CommandStatus<?> status = super.onExecute(context);
        String login = getLogin();
        // With no login there is no account to look up, so only the server call happens.
        if (login != null) {
            AccountManager manager = AccountManager.get(getContext());
            String session = manager.peekAuthToken(new Account(login, ACCOUNT_TYPE), AUTH_TOKEN_TYPE);
            // peekAuthToken returns null when no token is cached; in that case nothing is
            // invalidated.
            if (session != null) {
                manager.invalidateAuthToken(ACCOUNT_TYPE, session);
            }
        }
        return status;
    }

    /**
     * The server ends the session with a POST.
     */
    @Override
    protected byte[] getRequestBody() {
        return new byte[0];
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) {
        // A successful logout carries no data.
        return null;
    }
}
