/*
 * Reads the distributor name from the app's default SharedPreferences under the key "distributor".
 * The outer method only hands out a reader, and the preference is read each time
 * StoredDistributor.a is called.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Where the name of the distributor the app came from is kept: the default preferences, so it
 * can be read before the configuration is loaded.
 */
public final class DistributorStore {

    private static final String PREF_DISTRIBUTOR = "distributor";

    private DistributorStore() {
    }

    /**
     * Returns a new reader on every call; nothing is read or cached until a(Context) is invoked on
     * it.
     */
    public static StoredDistributor getDistributorFromPrefsDirectly(Context context) {
        return new StoredDistributor();
    }

    /**
     * The distributor as stored.
     */
    public static final class StoredDistributor {

        /**
         * The stored distributor name; empty when none was stored.
         */
        public String a(Context context) {
            // Looked up again on each call, so a value saved later is picked up; a missing key
            // gives the empty string.
            return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_DISTRIBUTOR, "");
        }
    }
}
