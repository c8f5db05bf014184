/*
 * Fetches settings/mailcheck and reads one flag, mail_check_disabled, from the JSON object reply.
 * The flag is wrapped in a MailCheckProfile inside a Result.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONObject;

/**
 * Reads how the server wants the account's mail checked in the background.
 */
@UrlPath(path = "settings/mailcheck")
public class LoadMailCheckProfileCommand extends BaseServerCommand<ServerCommandEmailParams, LoadMailCheckProfileCommand.Result> {

    public LoadMailCheckProfileCommand(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException {
        JSONObject json = parseObject(result);
        // A reply without mail_check_disabled, or with a value optBoolean cannot read as a
        // boolean, leaves checking enabled, since the fallback is false.
        return new Result(new MailCheckProfile(json.optBoolean("mail_check_disabled", false)));
    }

    public static class MailCheckProfile {
        /**
         * True means the server's reply set mail_check_disabled.
         */
        private final boolean mMailCheckDisabled;

        public MailCheckProfile(boolean mailCheckDisabled) {
            mMailCheckDisabled = mailCheckDisabled;
        }

        public boolean isMailCheckDisabled() {
            return mMailCheckDisabled;
        }
    }

    public static class Result {
        private final MailCheckProfile mMailCheckProfile;

        public Result(MailCheckProfile mailCheckProfile) {
            mMailCheckProfile = mailCheckProfile;
        }

        public MailCheckProfile getMailCheckProfile() {
            return mMailCheckProfile;
        }
    }
}
