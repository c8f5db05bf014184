/*
 * Builds the navigation action for a link URL and returns it as an already completed result.
 */
package ru.pelraro.mailapp.navigation;

import android.content.Intent;
import android.net.Uri;

import ru.pelraro.mailbox.cmd.CommandCallbacks;
import ru.pelraro.mailbox.cmd.CompletedFuture;

/**
 * Decides where a link tapped in a message leads: "mailto:" links open a new mail to that
 * address, the others open in the apps that view them.
 */
public class Navigator {

    public CommandCallbacks<NavigationAction> openUrl(String url) {
        Uri uri = Uri.parse(url);
        // The scheme check ignores case, so "MAILTO:" also opens a new mail; a URL without a
        // scheme gives null and opens for viewing.
        Intent intent = "mailto".equalsIgnoreCase(uri.getScheme())
                ? new Intent(Intent.ACTION_SENDTO, uri)
                : new Intent(Intent.ACTION_VIEW, uri);
        // No background work is needed, so the action is wrapped as already done.
        return new CompletedFuture<>(new NavigationAction(intent));
    }
}
