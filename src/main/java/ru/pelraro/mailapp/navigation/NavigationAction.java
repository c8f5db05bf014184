/*
 * Holds a ready intent and starts it from a screen when performed.
 */
package ru.pelraro.mailapp.navigation;

import android.content.Intent;

import ru.pelraro.mailapp.navigation.activity.ActivityNavigationContext;

/**
 * What following a link from a message does: opens the intent made for it.
 */
public class NavigationAction {

    private final Intent mIntent;

    public NavigationAction(Intent intent) {
        mIntent = intent;
    }

    public void perform(ActivityNavigationContext context) {
        // The boolean result is not read here, so a link nothing opens simply does nothing.
        context.startActivity(mIntent);
    }
}
