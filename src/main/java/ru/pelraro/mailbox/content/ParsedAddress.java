/*
 * Parses a raw address string once into a display name, a list of emails and a comma-joined short
 * form, and keeps them as a Serializable value. The name is the first entry's name, or the raw
 * text when parsing yields no entries. Each entry contributes its name to the short form, or its
 * email when it has no name.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.text.TextUtils;

import com.my.mail.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.utils.address.AddressEntry;
import ru.pelraro.utils.address.AddressParser;

public class ParsedAddress implements Serializable {
    final String mName;
    final List<String> mEmails;
    final String mAddressConcise;
    public ParsedAddress(String address) {
        // Null is replaced by an empty string before parsing.
        if (TextUtils.isEmpty(address)) {
            address = "";
        }
        AddressEntry[] entries = AddressParser.parse(address);
        if (entries.length == 0) {
            mName = address;
        } else {
            String firstName = entries[0].getName();
            mName = firstName == null ? "" : firstName;
        }
        mEmails = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (AddressEntry entry : entries) {
            String name = entry.getName();
            String email = entry.getEmail();
            // Each entry's email is added even when it is null or empty, so getEmails() has one
            // slot per entry. An entry with neither a name nor an email adds nothing to the short
            // form.
            mEmails.add(email);
            if (!TextUtils.isEmpty(name)) {
                names.add(name);
            } else if (!TextUtils.isEmpty(email)) {
                names.add(email);
            }
        }
        mAddressConcise = TextUtils.join(", ", names);
    }

    public String getName() {
        return mName;
    }

    public String getEmail() {
        List<String> addresses = getEmails();
        return addresses.isEmpty() ? "" : addresses.get(0);
    }

    public List<String> getEmails() {
        return mEmails;
    }

    public String getAddrsConcise(Context context) {
        // When the short form is empty, a localized placeholder string is shown instead.
        return TextUtils.isEmpty(mAddressConcise) ? context.getString(R.string.from_is_empty_in_list) : mAddressConcise;
    }

}
