/*
 * Holds one replacement picture from the remote configuration: its key, its URL, and a language
 * that is never null. The target screen size is taken from the key itself, so entries for the same
 * drawable but different sizes differ only in their key suffix.
 */
package ru.pelraro.mailbox.content;

import java.io.Serializable;

/**
 * A picture the remote configuration puts in place of a packaged drawable, loaded from a URL.
 * The key is the drawable's resource name, optionally followed by "@" and the screen size it is
 * meant for (small, normal, large, xlarge); without one it is for normal screens.
 */
public class DrawableResEntry implements Serializable {

    public static final String SCREEN_SIZE_SEPARATOR = "@";
    public static final String DEFAULT_SCREEN_SIZE_TYPE = "normal";
    private static final long serialVersionUID = -3540611337125290226L;
    private final String mKey;
    private final String mDrawableUrl;
    private final String mLang;

    public DrawableResEntry(String key, String drawableUrl, String lang) {
        mKey = key;
        mDrawableUrl = drawableUrl;
        // A null language is stored as "", so getLang never returns null.
        mLang = lang == null ? "" : lang;
    }

    public String getKey() {
        return mKey;
    }

    public String getDrawableUrl() {
        return mDrawableUrl;
    }

    public String getLang() {
        return mLang;
    }

    /**
     * Splits at the first "@": "logo@large" gives "large", "logo" gives "normal", and "logo@a@b"
     * gives "a@b".
     */
    public String getScreenSizeType() {
        int separator = mKey.indexOf(SCREEN_SIZE_SEPARATOR);
        return separator < 0 ? DEFAULT_SCREEN_SIZE_TYPE : mKey.substring(separator + 1);
    }
}
