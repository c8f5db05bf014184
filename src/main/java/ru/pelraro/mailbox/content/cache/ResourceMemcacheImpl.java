/*
 * Holds remote string and drawable replacements in two concurrent maps. Keys are built from the
 * resource name and the locale text, plus the screen size type for drawables. Lookups fall back
 * from the most specific key to the one for all locales. Putting under an existing key replaces
 * the value and returns the previous one, and invalidate empties both maps.
 */
package ru.pelraro.mailbox.content.cache;

import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.mailbox.content.DrawableResEntry;
import ru.pelraro.mailbox.content.StringResEntry;

/**
 * Keeps the replacements in memory. A string for the exact locale wins over one for its language,
 * which wins over one for all locales.
 */
public class ResourceMemcacheImpl implements ResourceMemcache {

    /**
     * Lookups may run on any thread while entries are put. ConcurrentHashMap rejects null values,
     * which the put methods check for before storing.
     */
    private final Map<String, String> mStrings = new ConcurrentHashMap<>();
    private final Map<String, String> mDrawables = new ConcurrentHashMap<>();

    public static String createScreenSizeType(Configuration configuration) {
        // Only the size bits of screenLayout choose the type. Normal and undefined sizes fall to
        // the default type.
        switch (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return DrawableResEntry.DEFAULT_SCREEN_SIZE_TYPE;
        }
    }

    /**
     * The resource name a drawable key is for: the key without its screen size part.
     */
    public static String convertDrawableResId(String key) {
        int separator = key.indexOf(DrawableResEntry.SCREEN_SIZE_SEPARATOR);
        // Takes everything before the first separator; a key without a separator is used whole.
        return separator < 0 ? key : key.substring(0, separator);
    }

    private static String stringKey(String name, String locale) {
        // The locale part is lower-cased with a fixed locale, so "ruRU" from an entry and "ru"
        // plus "RU" from a configuration build the same key.
        return name + "|" + locale.toLowerCase(Locale.ENGLISH);
    }

    private static String drawableKey(String name, String screenSizeType, String lang) {
        return name + "|" + screenSizeType + "|" + lang.toLowerCase(Locale.ENGLISH);
    }

    @Override
    public String getString(String resourceName, Configuration configuration) {
        Locale locale = configuration.locale != null ? configuration.locale : Locale.getDefault();
        // For a Russian locale in Russia this tries "ruRU", then "ru", then the empty locale.
        String value = mStrings.get(stringKey(resourceName, locale.getLanguage() + locale.getCountry()));
        if (value == null) {
            value = mStrings.get(stringKey(resourceName, locale.getLanguage()));
        }
        if (value == null) {
            value = mStrings.get(stringKey(resourceName, ""));
        }
        return value;
    }

    @Override
    public String getDrawable(String resourceName, Configuration configuration) {
        Locale locale = configuration.locale != null ? configuration.locale : Locale.getDefault();
        String screenSizeType = createScreenSizeType(configuration);
        // Drawables match on language only, never country, and only within the configuration's own
        // screen size type; there is no fallback to another size.
        String url = mDrawables.get(drawableKey(resourceName, screenSizeType, locale.getLanguage()));
        if (url == null) {
            url = mDrawables.get(drawableKey(resourceName, screenSizeType, ""));
        }
        return url;
    }

    @Override
    public String putString(StringResEntry entry) {
        // An entry without a key or value is ignored, and null is returned as when nothing was
        // replaced.
        if (entry.getKey() == null || entry.getValue() == null) {
            return null;
        }
        return mStrings.put(stringKey(entry.getKey(), entry.getLocale()), entry.getValue());
    }

    @Override
    public String putDrawable(DrawableResEntry entry) {
        if (TextUtils.isEmpty(entry.getKey()) || entry.getDrawableUrl() == null) {
            return null;
        }
        // Stored under the resource name without its size part, with the size type kept as its own
        // key part, so getDrawable finds it by the plain resource name.
        return mDrawables.put(drawableKey(convertDrawableResId(entry.getKey()), entry.getScreenSizeType(), entry.getLang()),
                entry.getDrawableUrl());
    }

    @Override
    public void invalidate() {
        mStrings.clear();
        mDrawables.clear();
    }
}
