/*
 * Posts a phone number, with an optional check token, and turns the answer into a Result. An
 * answer without reg_token fails as a PostExecuteException. The code length and the wait time are
 * read leniently, so their absence does not fail the command.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONObject;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Asks the server to send a confirmation code to a phone number: the account's current number
 * (no check token), or a new one once the current one was confirmed (with that confirmation's
 * check token). The OK data is a {@link Result}.
 */
@UrlPath(path = "phone/code")
public class PhoneCodeRequestCommand extends BaseServerCommand<PhoneCodeRequestCommand.Params, PhoneCodeRequestCommand.Result> {

    public PhoneCodeRequestCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException {
        JSONObject json = parseObject(result);
        String regToken = json.optString("reg_token", null);
        if (regToken == null) {
            throw new NetworkCommand.PostExecuteException("no reg_token");
        }
        // optInt gives 0 for an absent or non-numeric field. A Result with code length 0 or wait 0
        // can therefore mean that the server sent no value.
        return new Result(regToken, json.optInt("code_length"), json.optInt("wait_seconds"));
    }

    /**
     * Holds the registration token that PhoneCodeConfirmCommand later sends back with the typed
     * code, along with the expected code length and the delay before another code may be
     * requested.
     */
    public static class Result {
        private final String mRegToken;
        private final int mCodeLength;
        private final int mWaitSeconds;

        public Result(String regToken, int codeLength, int waitSeconds) {
            mRegToken = regToken;
            mCodeLength = codeLength;
            mWaitSeconds = waitSeconds;
        }

        public String getRegToken() {
            return mRegToken;
        }

        public int getCodeLength() {
            return mCodeLength;
        }

        /**
         * How long to wait before asking for another code.
         */
        public int getWaitSeconds() {
            return mWaitSeconds;
        }
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "phone")
        private final String mPhone;
        /**
         * Null when the request is for the account's current number. Null values are left out of
         * the request, so no empty reg_token_check is sent.
         */
        @Param(method = HttpMethod.POST, name = "reg_token_check")
        private final String mRegTokenCheck;

        public Params(MailboxContext mailboxContext, String phone, String regTokenCheck) {
            super(mailboxContext);
            mPhone = phone;
            mRegTokenCheck = regTokenCheck;
        }
    }
}
