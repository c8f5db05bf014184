/*
 * Static factory with a private constructor. create builds a LegacyShowCounter on the application
 * context, so the counter keeps no activity. It passes KEY_PREFIX for both string arguments,
 * together with 5 and the default show limit.
 */
package ru.pelraro.fragments;

import android.app.Activity;

import ru.pelraro.mailapp.AppDefaults;

/**
 * Counter of the contacts-permission row shown above address suggestions; it follows the rules of
 * the contacts-permission plate (five runs first, the default show limit).
 */
public class ShowCounterFactory {

    private static final String KEY_PREFIX = "address_book_contacts_permission";

    private ShowCounterFactory() {
    }

    public static ShowCounter create(Activity activity) {
        return new ShowCounter.LegacyShowCounter(activity.getApplicationContext(), KEY_PREFIX, KEY_PREFIX, 5,
                AppDefaults.DEFAULT_SHOW_TIMES_LIMIT);
    }
}
