package ru.pelraro.mailbox.content;

import java.io.Serializable;

/**
 * A string the remote configuration puts in place of a packaged one. The locale is empty for all
 * locales or four letters, language then country, e.g. "ruRU".
 */
public class StringResEntry implements Serializable {

    private static final long serialVersionUID = 5034938240867516741L;
    private final String mKey;
    private final String mValue;
    private final String mLocale;
    private final String mField;
    private final String mTarget;
    private final String mApplication;

    public StringResEntry(String key, String value, String locale, String field, String target, String application) {
        mKey = key;
        mValue = value;
        mLocale = locale == null ? "" : locale;
        mField = field;
        mTarget = target;
        mApplication = application;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }

    public String getLocale() {
        return mLocale;
    }

    public String getField() {
        return mField;
    }

    public String getTarget() {
        return mTarget;
    }

    public String getApplication() {
        return mApplication;
    }
}
