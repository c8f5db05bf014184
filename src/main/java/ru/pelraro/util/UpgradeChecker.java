/*
 * Decides whether a refresh is needed by comparing the installed version code with the one saved
 * in the default shared preferences, and saves the new code when they differ.
 */
package ru.pelraro.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * Requires a refresh in the first run after each install or upgrade of the app: the version code
 * is compared with the one stored by the previous run; the answer holds for the whole process.
 */
public class UpgradeChecker implements FreshnessChecker {
    private static final String KEY_CHECKED_VERSION = "upgrade_checker_version_code";
    /**
     * Cached answer for the process: null until the first check, then reused by every later call
     * and every instance.
     */
    private static Boolean sUpgraded;

    @Override
    public boolean isRefreshRequired(Context context) {
        // Locks on the class because the cache is static and shared by all instances, so only one
        // call reads and writes the preference.
        synchronized (UpgradeChecker.class) {
            if (sUpgraded == null) {
                sUpgraded = checkAndStoreVersion(context);
            }
            return sUpgraded;
        }
    }

    private static boolean checkAndStoreVersion(Context context) {
        int current;
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the answer is no refresh, and that false is cached
            // like any other answer.
            return false;
        }
        // The default is -1 when nothing is stored, so a first install also counts as changed.
        int stored = PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_CHECKED_VERSION, -1);
        if (stored == current) {
            return false;
        }
        // apply writes asynchronously; the cached answer stops this process from checking again
        // before the write lands.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_CHECKED_VERSION, current).apply();
        return true;
    }
}
