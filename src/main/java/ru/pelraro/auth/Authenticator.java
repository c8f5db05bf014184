/*
 * Static helpers around the app's account type. The use-account-manager flag is read only when
 * createAccountManagerWrapper runs, while getAccountManagerWrapper returns the application's own
 * wrapper, so changing the flag does not alter a wrapper that already exists. The nested enums
 * name how an account signs in and which account types the app knows.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.Locale;

import ru.pelraro.MailApplication;

/**
 * The app's accounts in Android's account manager: their type, kinds and the wrapper that
 * reaches them.
 */
public final class Authenticator {

    public static final String ACCOUNT_TYPE = "com.my.mail";
    public static final String AUTH_TOKEN_TYPE = "ru.pelraro";

    /**
     * volatile, so a change on one thread is seen by wrappers created on others; true by default,
     * meaning all account types are visible.
     */
    private static volatile boolean sUseAccountManager = true;

    private Authenticator() {
    }

    /**
     * Whether wrappers created after this call also see the accounts of other types on the
     * device.
     */
    public static void setUseAccountManager(boolean useAccountManager) {
        sUseAccountManager = useAccountManager;
    }

    public static AccountManagerWrapper createAccountManagerWrapper(Context context) {
        return new AccountManagerWrapper(context, sUseAccountManager);
    }

    public static AccountManagerWrapper getAccountManagerWrapper(Context context) {
        return MailApplication.from(context).getAccountManagerWrapper();
    }

    /**
     * Screens showing mail set FLAG_SECURE unless capture is allowed; this build does not allow
     * it.
     */
    public static boolean isScreenCaptureAllowed() {
        return false;
    }

    /**
     * An account without its "type" data was not added by the app's login and cannot be used.
     */
    public static boolean isAccountInvalid(AccountManagerWrapper accountManager, Account account) {
        return accountManager.getUserData(account, "type") == null;
    }

    public static String getDomain(String login) {
        int at = login == null ? -1 : login.lastIndexOf('@');
        return at < 0 ? "" : login.substring(at + 1).toLowerCase(Locale.ENGLISH);
    }

    /**
     * The kind of the account: the one the options name under "mailru_accountType", else the
     * default kind.
     */
    public static Type detectType(String login, Bundle options) {
        String type = options == null ? null : options.getString("mailru_accountType");
        // login is not used. The name must match a constant exactly: "SMS" gives SMS, missing or
        // empty gives DEFAULT, and "sms" makes valueOf throw IllegalArgumentException, which is
        // not caught.
        return TextUtils.isEmpty(type) ? Type.getDefaultType() : Type.valueOf(type);
    }

    /**
     * How an account signs in: with a password, with a code sent by SMS, or through OAuth.
     */
    public enum Type {
        DEFAULT,
        SMS,
        OAUTH;

        public static Type getDefaultType() {
            return DEFAULT;
        }
    }

    /**
     * The account types of the app, with the domain their session cookie belongs to.
     */
    public enum ValidAccountTypes {
        MAIL_RU(ACCOUNT_TYPE, ".mail.example"),
        /**
         * MAIL_RU's value is ACCOUNT_TYPE itself, while MY_COM's extends it, so the wrapper hides
         * MY_COM accounts when account-manager use is off.
         */
        MY_COM(ACCOUNT_TYPE + ".my_com", ".my.example");

        private final String mValue;
        private final String mCookieDomain;

        ValidAccountTypes(String value, String cookieDomain) {
            mValue = value;
            mCookieDomain = cookieDomain;
        }

        public String getValue() {
            return mValue;
        }

        public String getCookieDomain() {
            return mCookieDomain;
        }

        public static ValidAccountTypes getEnumByValue(String value) {
            for (ValidAccountTypes type : values()) {
                // Exact match; an unknown or null value gives null, which callers must check.
                if (type.mValue.equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    public static final class EmailValidator {

        private EmailValidator() {
        }

        public static boolean isValid(String email) {
            // The empty check also keeps null from the pattern matcher, which would throw on it.
            return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }
}
