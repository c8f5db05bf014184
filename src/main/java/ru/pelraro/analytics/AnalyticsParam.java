/*
 * Immutable pair; in buildParams its name becomes a key, and a later param with the same name
 * replaces it.
 */
package ru.pelraro.analytics;

/**
 * One named parameter of an analytics event.
 */
public class AnalyticsParam {
    private final String mName;
    private final String mValue;

    public AnalyticsParam(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
