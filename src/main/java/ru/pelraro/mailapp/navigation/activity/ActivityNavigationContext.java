/*
 * Starts intents from one screen and turns a missing handler into a false result instead of an
 * exception.
 */
package ru.pelraro.mailapp.navigation.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Where a navigation action takes place: a screen that starts what the action opens.
 */
public class ActivityNavigationContext {

    private final Activity mActivity;

    public ActivityNavigationContext(Activity activity) {
        // The intent starts from this screen, so it needs no new-task flag.
        mActivity = activity;
    }

    /**
     * False when nothing on the device opens the intent.
     */
    public boolean startActivity(Intent intent) {
        try {
            mActivity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
