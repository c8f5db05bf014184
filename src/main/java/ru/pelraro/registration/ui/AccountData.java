/*
 * Immutable holder of the registration form values. It is Serializable, so it can ride in Intent
 * extras.
 */
package ru.pelraro.registration.ui;

import java.io.Serializable;

/**
 * What the registration form was filled with.
 */
public class AccountData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mFirstName;
    private final String mLastName;
    private final String mLogin;
    private final String mDomain;
    private final String mPassword;
    private final int mGender;

    public AccountData(String firstName, String lastName, String login, String domain, String password, int gender) {
        mFirstName = firstName;
        mLastName = lastName;
        mLogin = login;
        mDomain = domain;
        mPassword = password;
        mGender = gender;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getLogin() {
        return mLogin;
    }

    public String getDomain() {
        return mDomain;
    }

    public String getEmail() {
        // Joined at read time. A null login or domain appears as the text "null" in the result,
        // for example null@domain.
        return mLogin + "@" + mDomain;
    }

    public String getPassword() {
        return mPassword;
    }

    /**
     * The id of the gender button chosen (R.id.gender_male or R.id.gender_female).
     */
    public int getGender() {
        return mGender;
    }
}
