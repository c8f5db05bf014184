/*
 * Builds a view intent for a URL and, when the scheme starts with the app prefix, pins that intent
 * to this app's package; the result comes back wrapped in a CompletedFuture.
 */
package ru.pelraro.mailapp.links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ru.pelraro.mailbox.cmd.CommandCallbacks;
import ru.pelraro.mailbox.cmd.CompletedFuture;

/**
 * Turns a link into the intent that opens it: the app's own links (its package as scheme, as in
 * "ru.pelraro.mailapp.SplashScreenActivity://login") open in the app, the others in the apps that
 * view them.
 */
public class LinkResolver {

    private static final String APP_SCHEME_PREFIX = "ru.pelraro.";

    private final Context mContext;

    public LinkResolver(Context context) {
        mContext = context.getApplicationContext();
    }

    public CommandCallbacks<Intent> resolve(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        String scheme = uri.getScheme();
        // A link with no scheme, such as "/inbox", gives null and opens outside the app; the
        // prefix test is case-sensitive.
        if (scheme != null && scheme.startsWith(APP_SCHEME_PREFIX)) {
            intent.setPackage(mContext.getPackageName());
        }
        return new CompletedFuture<>(intent);
    }
}
