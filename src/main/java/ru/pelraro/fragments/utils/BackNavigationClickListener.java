/*
 * Forwards a click to the activity's back handling, so an up button behaves exactly like the back
 * key.
 */
package ru.pelraro.fragments.utils;

import android.app.Activity;
import android.view.View;

/**
 * A toolbar's navigation (up) button that acts like the back key.
 */
public class BackNavigationClickListener implements View.OnClickListener {

    private final Activity activity;

    public BackNavigationClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
