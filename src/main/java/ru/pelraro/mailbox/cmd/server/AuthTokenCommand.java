/*
 * Exchanges a login and password for a session token. Both are sent as POST fields, so the
 * password stays out of the URL. The host options turn off both session and auth, so getSession
 * returns null before it touches the account manager, and no stored token is required.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

/**
 * Signs in with a login and password; the OK data is the session token, a wrong password gives
 * ERROR_INVALID_LOGIN.
 */
@ServerHost(useSession = false, useAuth = false)
@UrlPath(path = "auth/token")
public class AuthTokenCommand extends BaseServerCommand<AuthTokenCommand.Params, String> {

    public AuthTokenCommand(Context context, String login, String password) {
        super(context, new Params(login, password));
    }

    @Override
    protected String getLogin() {
        // Read from the typed login, because these params are built with a null mailbox context.
        return getParams().mLogin;
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException {
        String token = parseObject(result).optString("token", null);
        if (token == null) {
            throw new NetworkCommand.PostExecuteException("no token");
        }
        return token;
    }

    public static class Params extends MailboxParams {
        @Param(method = HttpMethod.POST, name = "login")
        private final String mLogin;
        @Param(method = HttpMethod.POST, name = "password")
        private final String mPassword;

        public Params(String login, String password) {
            super(null);
            mLogin = login;
            mPassword = password;
        }
    }
}
