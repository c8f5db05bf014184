/*
 * Posts a registration token together with the code the user typed, and gives back the server's
 * reg_token_check value as the OK data.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Sends the code the user received; the OK data is the check token proving the number, a wrong
 * code gives ERROR. Confirming a new number makes it the account's number.
 */
@UrlPath(path = "phone/confirm")
public class PhoneCodeConfirmCommand extends BaseServerCommand<PhoneCodeConfirmCommand.Params, String> {

    public PhoneCodeConfirmCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException {
        // With a null fallback, a missing key yields null, and the check below then turns that
        // into a PostExecuteException instead of an OK with no token.
        String check = parseObject(result).optString("reg_token_check", null);
        if (check == null) {
            throw new NetworkCommand.PostExecuteException("no reg_token_check");
        }
        return check;
    }

    /**
     * Both fields are added as POST parameters to the account's params. equals and hashCode are
     * not overridden here, so two Params with the same token and code still compare as the parent
     * defines.
     */
    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "reg_token")
        private final String mRegToken;
        @Param(method = HttpMethod.POST, name = "code")
        private final String mCode;

        public Params(MailboxContext mailboxContext, String regToken, String code) {
            super(mailboxContext);
            mRegToken = regToken;
            mCode = code;
        }
    }
}
