/*
 * Checks whether a few fixed package names are installed, each answer coming from one
 * SafePackageInfoQuery call with false given as its default.
 */
package ru.pelraro.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import ru.pelraro.utils.safeutils.SafePackageInfoQuery;

public class PackageUtils {
    public static boolean isContactsAppInstalled(Context context) {
        // Unlike the other checks, this one passes GET_SIGNATURES as the query flags.
        return isPackageInstalled(context, "com.android.contacts", PackageManager.GET_SIGNATURES);
    }

    public static boolean isPlayStoreInstalled(Context context) {
        return isPackageInstalled(context, "com.android.vending", 0);
    }

    public static boolean isMarketInstalled(Context context) {
        return isPackageInstalled(context, "com.google.market", 0);
    }

	public static boolean isFacebookInstalled(Context context) {
		return isPackageInstalled(context, "com.facebook.katana", 0);
	}

	private static boolean isPackageInstalled(Context context, String packageName, int flags) {
		return SafePackageInfoQuery.from(context).checkPackage(packageName, flags).withDefault(false).execute();
	}
}
