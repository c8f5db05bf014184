/*
 * Starts a resolved intent from a screen held only weakly, so this listener never keeps that
 * screen in memory.
 */
package ru.pelraro.mailapp.links.handlers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Opens links from a screen, while that screen is still there.
 */
public class ActivityLinkOpenListener implements LinkOpenListener {

    private final WeakReference<Activity> mActivity;

    public ActivityLinkOpenListener(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void openIntent(Intent intent) {
        Activity activity = mActivity.get();
        // Skipped once the screen has been collected or has begun finishing, so late results are
        // dropped.
        if (activity != null && !activity.isFinishing()) {
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                // Nothing on the device opens this link.
            }
        }
    }
}
