/*
 * Opens the intent a link resolved to from the application context, with the new-task flag, since
 * no screen is there to host it; a link nothing can open is dropped.
 */
package ru.pelraro.mailapp.links.handlers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Opens links from outside any screen, as a new task.
 */
public class ContextLinkOpenListener implements LinkOpenListener {

    private final Context mContext;

    public ContextLinkOpenListener(Context context) {
        // Only the application context is kept, so a screen passed in is not held.
        mContext = context.getApplicationContext();
    }

    @Override
    public void openIntent(Intent intent) {
        try {
            // The flag goes on a copy, so the caller's intent stays unchanged.
            mContext.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ignored) {
            // Nothing on the device opens this link.
        }
    }
}
