/*
 * Holds one contact in the form ContactsStorage writes it. The cached id becomes the raw contact's
 * source id and the avatar URI goes into SYNC1. The names, nick, e-mail and each phone become data
 * rows. The getters are package-private, so only this package reads the values, and instances come
 * from create.
 */
package ru.pelraro.sync;

import java.util.List;

/**
 * A contact as it is written to the device's contacts (the raw contact id given to create is not
 * kept: the provider gives one): names, e-mail, avatar url, the id the app gives it and its phones.
 */
public class ContactRecord {
    private final String mName;
    private final String mLastName;
    private final String mNick;
    private final String mEmail;
    private final String mAvatarUri;
    private final long mCachedId;
    private final List<PhoneRecord> mPhones;

    private ContactRecord(Long rawContactId, String name, String lastName, String nick, String email,
                          String avatarUri, long cachedId, List<PhoneRecord> phones) {
        mName = name;
        mLastName = lastName;
        mNick = nick;
        mEmail = email;
        mAvatarUri = avatarUri;
        mCachedId = cachedId;
        // The phone list is kept as given, not copied.
        mPhones = phones;
    }

    public static ContactRecord create(Long rawContactId, String name, String lastName, String nick, String email,
                                       String avatarUri, long cachedId, List<PhoneRecord> phones) {
        return new ContactRecord(rawContactId, name, lastName, nick, email, avatarUri, cachedId, phones);
    }

    String getName() {
        return mName;
    }

    String getLastName() {
        return mLastName;
    }

    String getNick() {
        return mNick;
    }

    String getEmail() {
        return mEmail;
    }

    String getAvatarUri() {
        return mAvatarUri;
    }

    long getCachedId() {
        return mCachedId;
    }

    List<PhoneRecord> getPhones() {
        return mPhones;
    }

    /**
     * One phone number with its type; the type is written as the TYPE column of the Phone data
     * row.
     */
    public static class PhoneRecord {
        private final String mNumber;
        private final int mType;

        public PhoneRecord(String number, int type) {
            mNumber = number;
            mType = type;
        }

        String getNumber() {
            return mNumber;
        }

        int getType() {
            return mType;
        }
    }
}
