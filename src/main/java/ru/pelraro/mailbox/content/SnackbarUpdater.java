/*
 * Shows a transient text-only snack bar that closes itself on a timer. A message given as a string
 * or a resource id is displayed only when no snack bar is on screen; otherwise the call is
 * ignored. A duration of 0 selects the long close delay and any other value the short one. Both
 * delays can be overridden in default shared preferences.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SnackbarUpdater extends BaseSnackBarUpdater {

    /**
     * Default long close delay in milliseconds, overridable by "long_close_snack_bar_delay".
     */
    private static final int LONG_DURATION_MS = 2750;
    private static final int SHORT_DURATION_MS = 1500;

    public SnackbarUpdater(ViewGroup viewGroup, LayoutInflater inflater, Context context) {
        super(viewGroup, inflater, context);
    }

    /**
     * The action button is hidden because this bar carries text only. The close timer starts only
     * when the message was actually shown.
     */
    public void show(String message, int duration) {
        if (!isSnackBarOnScreen()) {
            showIfNotOnScreen();
            mButton.setVisibility(View.GONE);
            mMessage.setText(message);
            startCloseTimer(duration);
        }
    }

    public void show(int errorTextResId, int duration) {
        String message = getContext().getString(errorTextResId);
        show(message, duration);
    }

    private void startCloseTimer(int duration) {
        // The duration works as a selector, not a time. For example, show(msg, 0) closes after the
        // long delay (2750 by default), and show(msg, 1) or show(msg, 5000) both close after the
        // short delay (1500 by default).
        if (duration == 0) {
            startCloseSnackBarTimer(getLongCloseSnackBarDelay());
        } else {
            startCloseSnackBarTimer(getShortCloseSnackBarDelay());
        }
    }


    private int getLongCloseSnackBarDelay() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getInt("long_close_snack_bar_delay", LONG_DURATION_MS);
    }

    private int getShortCloseSnackBarDelay() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getInt("short_close_snack_bar_delay", SHORT_DURATION_MS);
    }
}
