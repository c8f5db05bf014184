/*
 * Builds view intents that open an app's store page. An app link template is used when a store app
 * is installed and a web link template otherwise, and the package name is inserted with
 * String.format.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.my.mail.R;

import ru.pelraro.utils.PackageUtils;

public class PlayMarketIntentCreator {

    private final Context mContext;

    public PlayMarketIntentCreator(Context appContext) {
        // Only the application context is kept, so an activity passed in is not held by this
        // object.
        this.mContext = appContext.getApplicationContext();
    }

    public Intent createIntentFromUri(String url) {
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context such
        // as the application context.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public Intent createIntentFromPackage(String packageName) {
        String market = getMarketLink(packageName);
        return createIntentFromUri(market);
    }

    private String getMarketLink(String packageName) {
        final int linkRes;
        if (PackageUtils.isPlayStoreInstalled(mContext) || PackageUtils.isMarketInstalled(mContext)) {
            linkRes = R.string.play_market_native_link_template;
        } else {
            linkRes = R.string.play_market_web_link_template;
        }
        String template = mContext.getString(linkRes);
        return concatMarketLinkAndPackageName(template, packageName);
    }

    private static String concatMarketLinkAndPackageName(String template, String packageName) {
        // The template must hold one format specifier, which receives the package name.
        return String.format(template, packageName);
    }
}
