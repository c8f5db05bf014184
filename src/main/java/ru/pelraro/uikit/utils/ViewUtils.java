/*
 * Static view helpers, currently one that returns a view to its idle press, selection and focus
 * state.
 */
package ru.pelraro.uikit.utils;

import android.view.View;

/**
 * Small helpers for views of the ui kit.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Drops a pressed or focused state a recycled view may still carry, and the drawable's
     * running state animation with it.
     */
    public static void resetClickState(View view) {
        view.setPressed(false);
        view.setSelected(false);
        view.clearFocus();
        // A view may have no background, and jumpToCurrentState makes the drawable show its new
        // state at once instead of animating into it.
        if (view.getBackground() != null) {
            view.getBackground().jumpToCurrentState();
        }
    }
}
