/*
 * Pairs two key callbacks through one flag: handleKeyDown arms it and handleKeyUp consumes it, so
 * the activity must forward both events.
 */
package ru.pelraro;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * Handles the back key on its key-up, and only when the matching key-down came to the same
 * screen, so a back press that closed the previous screen does not also close this one.
 */
public class BackPressedHandler {

    private boolean mBackKeyDown;

    public void handleKeyDown(KeyEvent event) {
        // Auto-repeat events of a held key are ignored; only the first down arms the flag.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            mBackKeyDown = true;
        }
    }

    public boolean handleKeyUp(KeyEvent event, Activity activity) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        boolean tracked = mBackKeyDown && !event.isCanceled();
        // Cleared on every back key-up, tracked or not, so a canceled press cannot fire on a later
        // one.
        mBackKeyDown = false;
        if (tracked) {
            activity.onBackPressed();
        }
        return tracked;
    }
}
