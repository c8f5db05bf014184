/*
 * Sets the activity's window to match its parent in width and height; nothing else about the
 * window changes.
 */
package ru.pelraro.auth.sdk;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Lays out the sign-in screen other apps start: it fills the window.
 */
public final class ParamsDecorator {

    private ParamsDecorator() {
    }

    public static void decorate(Activity activity) {
        activity.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
