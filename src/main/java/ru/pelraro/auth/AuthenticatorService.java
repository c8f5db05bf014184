/*
 * The system reaches the authenticator through onBind; one instance is made per service in
 * onCreate. Every case that needs the user returns the bundle from loginIntent. Its KEY_INTENT
 * starts MailRuLoginActivity with the caller's options, the response to report back through, and
 * the account name when one is known. Feature queries always answer false, confirmCredentials
 * returns null and editProperties throws.
 */
package ru.pelraro.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import ru.pelraro.mailapp.MailRuLoginActivity;

/**
 * The account authenticator of the app's account type (com.my.mail): adding an account or
 * renewing its credentials opens the login screen; a token is the account's stored session, or
 * the login screen when there is none.
 */
public class AuthenticatorService extends Service {

    private AccountAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate runs before any bind, so the authenticator exists here.
        return mAuthenticator.getIBinder();
    }

    private static class AccountAuthenticator extends AbstractAccountAuthenticator {

        private final Context mContext;

        AccountAuthenticator(Context context) {
            super(context);
            mContext = context;
        }

        private Bundle loginIntent(AccountAuthenticatorResponse response, Bundle options, String login) {
            Intent intent = new Intent(mContext, MailRuLoginActivity.class);
            if (options != null) {
                // The caller's hints: the login, its mail service and account kind.
                intent.putExtras(options);
            }
            // Carries the response so the outcome can be reported to whoever asked the account
            // manager.
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            // Added after the options, so the account name replaces any login they carried.
            if (login != null) {
                intent.putExtra(LoginActivity.EXTRA_LOGIN, login);
            }
            Bundle result = new Bundle();
            result.putParcelable(AccountManager.KEY_INTENT, intent);
            return result;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) {
            // A new account has no name yet; only the caller's hints reach the screen.
            return loginIntent(response, options, null);
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) {
            return loginIntent(response, options, account.name);
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) {
            // Only the stored token is used. A missing or empty one sends the user to sign in
            // again, with the name prefilled but none of the caller's options.
            String token = AccountManager.get(mContext).peekAuthToken(account, authTokenType);
            if (TextUtils.isEmpty(token)) {
                return loginIntent(response, null, account.name);
            }
            // Otherwise answers with the name, type and token under the keys the account manager
            // expects.
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, token);
            return result;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            // The token type serves as its own label.
            return authTokenType;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            Bundle result = new Bundle();
            // No account of this type claims any feature, so lookups filtered by features leave
            // them out.
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
            return result;
        }
    }
}
