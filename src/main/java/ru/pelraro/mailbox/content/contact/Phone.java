/*
 * Holds one phone number of a contact as an immutable, serializable value: the owning contact, the
 * kind of number as an int, and the number text, with a fixed serialization version id.
 */
package ru.pelraro.mailbox.content.contact;

import java.io.Serializable;

/**
 * A phone number of an address book entry, with its kind as the system contacts number it.
 */
public class Phone implements Serializable {

    public static final String TABLE_NAME = "contact_phones";
    private static final long serialVersionUID = 2716452690452405124L;

    private final Contact mContact;
    private final int mType;
    private final String mPhoneNumber;

    public Phone(Contact contact, int type, String phoneNumber) {
        mContact = contact;
        mType = type;
        mPhoneNumber = phoneNumber;
    }

    public Contact getContact() {
        return mContact;
    }

    public int getType() {
        return mType;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }
}
