/*
 * Immutable pair of a key string and a value string, both stored as given, including null;
 * toString shows both in quotes, for example KeyValuePair{mKey='a', mValue='b'}.
 */
package ru.pelraro.mailbox.content;

public final class KeyValuePair {

    private final String mKey;
    private final String mValue;

    public KeyValuePair(String key, String value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("KeyValuePair{");
        sb.append("mKey='").append(mKey).append('\'');
        sb.append(", mValue='").append(mValue).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
