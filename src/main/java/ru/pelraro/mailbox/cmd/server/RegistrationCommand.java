/*
 * Registers a mailbox by running one inner request and turning its status into a Result for the
 * group. The request posts login, domain, password and name, and uses no session, no auth and no
 * account domain. A parsed answer gives a Result whose errors are null when the server sent no
 * errors object. Any status other than OK becomes a Result with failed errors and no LibVerify.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.support.annotation.Nullable;

import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.registration.ui.AccountData;

/**
 * Registers a new mailbox. Its result is a {@link Result} (also when the request failed, then
 * with failed errors); it tells whether the address is taken and whether the phone is to be
 * confirmed through LibVerify.
 */
public class RegistrationCommand extends CommandGroup {

    private final Request mRequest;

    public RegistrationCommand(Context context, AccountData accountData) {
        mRequest = new Request(context, new Params(accountData));
        addCommand(mRequest);
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        R result = super.onExecuteCommand(command, context);
        // Only the inner request sets the group's result. An OK passes its Result data through
        // unchanged. Anything else, such as a network error or a bad session, becomes errors with
        // email_exist false and failed true.
        if (command == mRequest) {
            setResult(result instanceof CommandStatus.OK
                    ? ((CommandStatus.OK<?>) result).getData()
                    : new Result(new Errors(false, true), false));
        }
        return result;
    }

    public static class Errors {
        private final boolean mEmailExist;
        private final boolean mFailed;

        public Errors(boolean emailExist, boolean failed) {
            mEmailExist = emailExist;
            mFailed = failed;
        }

        public boolean isEmailExist() {
            return mEmailExist;
        }

        /**
         * The server could not be asked or refused the data for another reason.
         */
        public boolean isFailed() {
            return mFailed;
        }
    }

    public static class Result {
        private final Errors mErrors;
        private final boolean mUseLibVerify;

        public Result(Errors errors, boolean useLibVerify) {
            mErrors = errors;
            mUseLibVerify = useLibVerify;
        }

        /**
         * Null when the account was registered.
         */
        public Errors getErrors() {
            return mErrors;
        }

        public boolean needUseLibVerify() {
            return mUseLibVerify;
        }
    }

    public static class Params extends MailboxParams {
        @Param(method = HttpMethod.POST, name = "login")
        private final String mLogin;
        @Param(method = HttpMethod.POST, name = "domain")
        private final String mDomain;
        @Param(method = HttpMethod.POST, name = "password")
        private final String mPassword;
        @Param(method = HttpMethod.POST, name = "name")
        private final String mName;

        public Params(AccountData accountData) {
            // Passes no mailbox context, since the account is only being created; the request's
            // host options likewise use no session, auth or account domain.
            super(null);
            mLogin = accountData.getLogin();
            mDomain = accountData.getDomain();
            mPassword = accountData.getPassword();
            // Joins the two names with a space and trims the result, so first name "A" with an
            // empty last name gives "A". A null name part would appear as the text null.
            mName = (accountData.getFirstName() + " " + accountData.getLastName()).trim();
        }
    }

    @ServerHost(useSession = false, useAuth = false, useAccountDomain = false)
    @UrlPath(path = "registration")
    private static class Request extends BaseServerCommand<Params, Result> {

        Request(Context context, Params params) {
            super(context, params);
        }

        @Override
        protected Object onPostExecuteRequest(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException {
            JSONObject json = parseObject(result);
            // Any errors object, even an empty one, yields an Errors. failed is true only when the
            // object has at least one key: {"email_exist":true} gives taken and failed, while {}
            // gives neither, though getErrors is then not null.
            JSONObject errors = json.optJSONObject("errors");
            return new Result(errors == null ? null : new Errors(errors.optBoolean("email_exist"), errors.length() > 0),
                    json.optBoolean("libverify", false));
        }
    }
}
