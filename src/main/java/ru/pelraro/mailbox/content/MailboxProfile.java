/*
 * Keeps one mail account as an ORMLite row keyed by login, and checks that account against the
 * system account manager through the wrapper. Identity is the login alone, so equals and hashCode
 * ignore type, order, transport and flags. The password and the refreshed mark are transient and
 * have no column, so neither reaches the database or Java serialization. The static helpers query
 * the account manager by login only and work without a loaded profile.
 */
package ru.pelraro.mailbox.content;

import android.accounts.Account;
import android.net.Uri;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;

/**
 * One mail account. The login is the row key; the password is only held in memory until the
 * account is handed to the system account manager.
 */
@DatabaseTable(tableName = MailboxProfile.TABLE_NAME)
public class MailboxProfile implements Serializable {

    public static final String TABLE_NAME = "accounts";
    public static final String COL_NAME_LOGIN = "_id";
    public static final String COL_NAME_TYPE = "type";
    public static final String COL_NAME_ORDER_NUMBER = "order_number";
    public static final String COL_NAME_TRANSPORT_TYPE = "transport_type";
    public static final String COL_NAME_MAIL_CHECK_DISABLED = "mail_check_disabled";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.my.mailbox.content.accounts";
    public static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content/account");
    private static final String ACCOUNT_TYPE = "com.my.mail";
    private static final long serialVersionUID = 7264003471931742158L;

    /**
     * Set per profile; switchTransport changes it by making a copy rather than changing this
     * object.
     */
    public enum TransportType {
        HTTP,
        IMAP
    }

    @DatabaseField(columnName = COL_NAME_LOGIN, id = true)
    private String mLogin;

    @DatabaseField(columnName = COL_NAME_TYPE, dataType = DataType.ENUM_STRING)
    private Authenticator.Type mType;

    @DatabaseField(columnName = COL_NAME_ORDER_NUMBER)
    private int mOrderNumber;

    /**
     * Rows without a stored transport read as HTTP, the same as a newly built object.
     */
    @DatabaseField(columnName = COL_NAME_TRANSPORT_TYPE, dataType = DataType.ENUM_STRING, defaultValue = "HTTP")
    private TransportType mTransportType = TransportType.HTTP;

    /**
     * The default 0 reads as false; switchTransport carries this value over to the copy.
     */
    @DatabaseField(columnName = COL_NAME_MAIL_CHECK_DISABLED, defaultValue = "0")
    private boolean mMailCheckDisabled;

    private transient String mPassword;
    private transient boolean mRefreshed;

    MailboxProfile() {
        // for ORMLite
    }

    /**
     * Sets the authenticator type to the default one. A profile built here has order number 0 and
     * the HTTP transport until they are changed.
     */
    public MailboxProfile(String login, String password) {
        mLogin = login;
        mPassword = password;
        mType = Authenticator.Type.getDefaultType();
    }

    public static Uri getContentUri() {
        return CONTENT_URI;
    }

    public static Uri getContentUri(String login) {
        return Uri.withAppendedPath(CONTENT_URI, login);
    }

    /**
     * True when the system account of this login is flagged as needing a new sign-in.
     */
    public static boolean isUnauthorized(String login, AccountManagerWrapper accountManager) {
        // Calling equals on the constant returns false when the user data is null, that is, when
        // the key was never set.
        return "value_unauthorized".equals(
                accountManager.getUserData(new Account(login, ACCOUNT_TYPE), "key_unauthorized"));
    }

    /**
     * True when the account manager no longer holds an account of this login.
     */
    public static boolean isAccountDeleted(AccountManagerWrapper accountManager, String login) {
        // Linear scan by exact, case-sensitive name; when there are no accounts of the type, it
        // returns true.
        for (Account account : accountManager.getAccountsByType(ACCOUNT_TYPE)) {
            if (account.name.equals(login)) {
                return false;
            }
        }
        return true;
    }

    public boolean isValid(AccountManagerWrapper accountManager) {
        // A null login short-circuits to false without querying the account manager.
        return mLogin != null && !isAccountDeleted(accountManager, mLogin);
    }

    public String getLogin() {
        return mLogin;
    }

    public String getPassword() {
        return mPassword;
    }

    /**
     * After this, getPassword returns null, and switchTransport passes null on to its copy.
     */
    public void clearPassword() {
        mPassword = null;
    }

    public Authenticator.Type getType() {
        return mType;
    }

    public void setType(Authenticator.Type type) {
        mType = type;
    }

    public int getOrderNumber() {
        return mOrderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        mOrderNumber = orderNumber;
    }

    public TransportType getTransportType() {
        return mTransportType;
    }

    /**
     * A copy of this profile that talks to the server over the given transport.
     */
    public MailboxProfile switchTransport(TransportType transportType) {
        // Goes through the public constructor, which sets the default type; the next line
        // overwrites it with this profile's type. The refreshed mark is not copied, so the copy
        // starts with it false. Because equality is by login, the copy equals this profile.
        MailboxProfile profile = new MailboxProfile(mLogin, mPassword);
        profile.mType = mType;
        profile.mOrderNumber = mOrderNumber;
        profile.mMailCheckDisabled = mMailCheckDisabled;
        profile.mTransportType = transportType;
        return profile;
    }

    public void setRefreshed() {
        mRefreshed = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MailboxProfile that = (MailboxProfile) o;
        return mLogin != null ? mLogin.equals(that.mLogin) : that.mLogin == null;
    }

    @Override
    public int hashCode() {
        return mLogin != null ? mLogin.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "MailboxProfile{login=" + mLogin + ", type=" + mType + ", transport=" + mTransportType + '}';
    }
}
