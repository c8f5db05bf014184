package ru.pelraro.mailbox.content.contact;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An entry of an account's address book: an address with the person's names and phones.
 * Two entries are the same when they have the same address in the same account.
 */
public class Contact implements Serializable {

    public static final String AUTHORITY = "com.my.mailbox.contacts";
    public static final String TABLE_NAME = "contacts";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    private static final long serialVersionUID = -5117604934347596474L;

    private long mId;
    private final String mEmail;
    private final String mName;
    private final String mLastName;
    private final String mDisplayName;
    private final int mPriority;
    private final String mAccount;
    private String mNick;
    private final List<Phone> mPhones = new ArrayList<>();
    private boolean mSelected;

    public Contact(String email, String name, String lastName, String displayName, int priority, String account) {
        mEmail = email;
        mName = name;
        mLastName = lastName;
        mDisplayName = displayName;
        mPriority = priority;
        mAccount = account;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getName() {
        return mName;
    }

    public String getLastName() {
        return mLastName;
    }

    /**
     * The name to show: the display name, else first and last name, else the address.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(mDisplayName)) {
            return mDisplayName;
        }
        String fullName = join(" ", mName, mLastName);
        return TextUtils.isEmpty(fullName) ? mEmail : fullName;
    }

    public int getPriority() {
        return mPriority;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getNick() {
        return mNick;
    }

    public void setNick(String nick) {
        mNick = nick;
    }

    public List<Phone> getPhones() {
        return mPhones;
    }

    /**
     * How to reach the person, as shown under the name: the address.
     */
    public String getConnectData() {
        return mEmail;
    }

    /**
     * The address split into lower-case words, so a search can match any part of it.
     */
    public String getEmailWords() {
        return words(mEmail);
    }

    /**
     * The names split into lower-case words, so a search can match any of them.
     */
    public String getNameWords() {
        return words(join(" ", mDisplayName, mName, mLastName, mNick));
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    private static String words(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return join(" ", text.toLowerCase(Locale.getDefault()).split("[^\\p{L}\\p{N}]+")).trim();
    }

    private static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Contact that = (Contact) o;
        return TextUtils.equals(mEmail, that.mEmail) && TextUtils.equals(mAccount, that.mAccount);
    }

    @Override
    public int hashCode() {
        int result = mEmail != null ? mEmail.hashCode() : 0;
        return 31 * result + (mAccount != null ? mAccount.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Contact{" + mEmail + ", " + getDisplayName() + ", account=" + mAccount + '}';
    }
}
