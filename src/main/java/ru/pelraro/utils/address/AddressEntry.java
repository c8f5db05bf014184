package ru.pelraro.utils.address;

import java.io.Serializable;

/**
 * One parsed mail address: display name (null when absent), e-mail and the source text it came from.
 */
public class AddressEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mName;
    private final String mEmail;
    private final String mSource;

    public AddressEntry(String name, String email, String source) {
        mName = name;
        mEmail = email;
        mSource = source;
    }

    public String getName() {
        return mName;
    }

    public String getEmail() {
        return mEmail;
    }

    @Override
    public String toString() {
        return mSource;
    }
}
