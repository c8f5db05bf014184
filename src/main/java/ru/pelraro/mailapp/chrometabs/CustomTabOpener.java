/*
 * Built with forUrl, optionally given intent flags, then opened. The URL goes to a custom tab, and
 * if no activity can handle that, to a plain ACTION_VIEW intent with the same flags.
 */
package ru.pelraro.mailapp.chrometabs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

/**
 * Opens a web page in a custom tab of the browser (or the browser itself when it has no tabs).
 */
public class CustomTabOpener {

    private final String mUrl;
    private int mFlags;

    private CustomTabOpener(String url) {
        mUrl = url;
    }

    public static CustomTabOpener forUrl(String url) {
        return new CustomTabOpener(url);
    }

    public CustomTabOpener addFlags(int flags) {
        // Flags accumulate with OR, so calls can be chained; e.g. NEW_TASK and then CLEAR_TOP
        // keeps both flags.
        mFlags |= flags;
        return this;
    }

    public void open(Context context) {
        // A new tabs intent is built on each open, so flags added later apply only to later opens.
        CustomTabsIntent tabsIntent = new CustomTabsIntent.Builder().build();
        tabsIntent.intent.addFlags(mFlags);
        try {
            tabsIntent.launchUrl(context, Uri.parse(mUrl));
        } catch (ActivityNotFoundException e) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)).addFlags(mFlags);
            try {
                context.startActivity(view);
            } catch (ActivityNotFoundException ignored) {
                // No browser on the device: nothing opens.
            }
        }
    }
}
