/*
 * Immutable pair of an email address and a display name. The private constructor leaves two ways
 * to build it: copying both values from a MetaContact, or parsing an address string.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import ru.pelraro.utils.address.AddressEntry;
import ru.pelraro.utils.address.AddressParser;

public class MailInfo {

    private final String mEmail;
    private final String mName;

    private MailInfo(String address, String name) {
        mEmail = address;
        mName = name;
    }

    @Nullable
    public String getEmail() {
        return mEmail;
    }

    @Nullable
    public String getName() {
        return mName;
    }

    public static MailInfo fromMeta(@NonNull MetaContact meta) {
        return new MailInfo(meta.getEmail(), meta.getName());
    }

    /**
     * Only the first parsed address is used. Null or empty input, or input the parser yields
     * nothing for, produces a MailInfo with null email and null name.
     */
    public static MailInfo fromToken(String value) {
        AddressEntry entry = getToken(value);
        return new MailInfo(entry.getEmail(), getNameFromToken(entry));
    }

    private static AddressEntry getToken(String email) {
        if (!TextUtils.isEmpty(email)) {
            AddressEntry[] parse = AddressParser.parse(email);
            if (parse.length > 0) {
                return parse[0];
            }
        }
        return new AddressEntry(null, null, null);
    }

    /**
     * An entry whose name is empty takes its email as the name. Because of this, a parsed address
     * without a name still shows its email.
     */
    private static String getNameFromToken(AddressEntry entry) {
        String name = entry.getName();
        if (TextUtils.isEmpty(name)) {
            name = entry.getEmail();
        }
        return name;
    }
}
