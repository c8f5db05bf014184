/*
 * Holds one recipient's e-mail and optional display name, either parsed from typed text or given
 * directly. The chip label and the header form are both derived from these two fields, and the
 * name is preferred whenever it is non-empty.
 */
package ru.pelraro.fragments.mailbox.newmail;

import android.text.TextUtils;

import java.io.Serializable;

import ru.pelraro.utils.address.AddressEntry;
import ru.pelraro.utils.address.AddressParser;

/**
 * One recipient in a recipients field, made from an address as typed ("Name &lt;a@b.c&gt;" or a
 * bare e-mail).
 */
public class MailItem2 implements Serializable {

    private static final long serialVersionUID = -4484512269519307151L;
    private final String mEmail;
    private final String mName;

    public MailItem2(String address) {
        AddressEntry[] entries = AddressParser.parse(address);
        // Only the first parsed address is kept, and any further addresses in the same text are
        // dropped. If nothing parses, the trimmed text itself becomes the e-mail, and null becomes
        // an empty string.
        if (entries.length > 0) {
            mEmail = entries[0].getEmail();
            mName = entries[0].getName();
        } else {
            mEmail = address == null ? "" : address.trim();
            mName = null;
        }
    }

    public MailItem2(String name, String email) {
        mName = name;
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getName() {
        return mName;
    }

    /**
     * The text shown on the recipient's chip: the name when there is one.
     */
    public String getLabel() {
        return TextUtils.isEmpty(mName) ? mEmail : mName;
    }

    /**
     * The address as it goes into a header.
     */
    @Override
    public String toString() {
        return TextUtils.isEmpty(mName) ? mEmail : "\"" + mName.replace("\"", "\\\"") + "\" <" + mEmail + ">";
    }
}
