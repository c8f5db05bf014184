/*
 * Checks auth access for the current mailbox profile. It throws AuthAccessException when the
 * context has no profile, when the profile fails its validity check against the account manager,
 * or when the account's user data flags it as unauthorized. Otherwise it returns normally.
 */
package ru.pelraro.mailbox.content;

import android.accounts.Account;
import android.content.Context;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;

public class AuthAccess extends ContextualAccess {

	private AccountManagerWrapper mAccountManagerWrapper;

    public AuthAccess(Context context, MailboxContext mailboxContext) {
        super(mailboxContext);
		mAccountManagerWrapper = Authenticator.getAccountManagerWrapper(context);
	}

    @Override
	public void checkAccess() throws AuthAccessException {
	    MailboxProfile profile = getMailboxContext().getProfile();
	    if (profile == null) {
	        throw new AuthAccessException("profile is null");
	    }
		if (!profile.isValid(mAccountManagerWrapper)) {
			throw new AuthAccessException("profile invalid: login " + profile.getLogin(), profile.getLogin());
		} else {
			// Builds the system account from the profile login and the fixed account type to read
			// its user data. Only the exact value "value_unauthorized" counts as unauthorized; a
			// missing entry passes.
			Account acc = new Account(profile.getLogin(), "com.my.mail");
			String isUnauthorized = mAccountManagerWrapper.getUserData(acc, "key_unauthorized");
			if ("value_unauthorized".equals(isUnauthorized)) {
				throw new AuthAccessException("profile " + profile.getLogin() + " is unauthorized", profile.getLogin());
			}
		}
	}

	/**
	 * The login is null when the exception is thrown for a missing profile, and set in the other
	 * two cases.
	 */
	public static class AuthAccessException extends AccessibilityException {

        private static final long serialVersionUID = 5862038210848064675L;
        private final String mLogin;

        public AuthAccessException(String detailMessage) {
            super(detailMessage);
            mLogin = null;
        }

        public AuthAccessException(String detailMessage, String login) {
            super(detailMessage);
            mLogin = login;
        }

        public String getLogin() {
            return mLogin;
        }

    }
}
