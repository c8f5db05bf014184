/*
 * Reports whether ads are enabled; it returns true for any context.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;

public class AdsAvailability {

    public static boolean isAdsEnabled(Context context) {
        return true;
    }
}
