/*
 * Full-screen mode for KitKat and later that slides a bar view away together with the status and
 * navigation bars, and brings them back. uiVisible records the requested state. applyShow and
 * applyHide set it and switch the decor between IMMERSIVE_FLAGS and IMMERSIVE_FULL_FLAGS, while
 * onSystemUiVisibilityChange follows changes the system reports. uiVisible is the only state
 * written to a Parcel.
 */
package ru.pelraro.util.immerse;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.view.View;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "KitKatFullImmerseEffect")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class KitKatFullImmerseEffect extends ImmerseEffect implements View.OnSystemUiVisibilityChangeListener {

    public static final Creator<KitKatFullImmerseEffect> CREATOR = new Creator<KitKatFullImmerseEffect>() {
        @Override
        public KitKatFullImmerseEffect createFromParcel(Parcel source) {
            return new KitKatFullImmerseEffect(source);
        }

        @Override
        public KitKatFullImmerseEffect[] newArray(int size) {
            return new KitKatFullImmerseEffect[size];
        }
    };
    private static final Log log = Log.getLog(KitKatFullImmerseEffect.class);
    // layout stable | layout hide navigation | layout fullscreen
    private static final int IMMERSIVE_FLAGS = 1792;
    // IMMERSIVE_FLAGS plus immersive sticky | fullscreen | hide navigation
    private static final int IMMERSIVE_FULL_FLAGS = 3846;
    /**
     * True while the UI should be shown. It survives recreation as a single byte and is reseeded
     * from the animator on attach.
     */
    private boolean uiVisible;

    public KitKatFullImmerseEffect() {
    }

    protected KitKatFullImmerseEffect(Parcel in) {
        uiVisible = in.readByte() != 0;
    }

    @Override
    public boolean isUiVisible() {
        return uiVisible;
    }

    @Override
    public void onAttach() {
        // Seeds the state from the bar view rather than from the parcelled value, then listens for
        // system visibility changes until onDetach.
        uiVisible = getViewAnimator().isVisible();
        log.d("immerse onAttach" + uiVisible);
        getDecorView().setOnSystemUiVisibilityChangeListener(this);
    }

    @Override
    public void onDetach() {
        getDecorView().setOnSystemUiVisibilityChangeListener(null);
    }

    @Override
    public void applyShow(boolean animation) {
        cancelDelayedActions();
        getViewAnimator().animateShow(animation);

        // Writes the flags only when they differ, which avoids a redundant layout pass.
        if (getDecorView().getSystemUiVisibility() != IMMERSIVE_FLAGS) {
            getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
            getDecorView().requestLayout();
        }
        uiVisible = true;

        log.d("immerse onShowUi");
    }

    @Override
    public void applyHide(boolean animation) {
        // Drops any notification still pending from an earlier hide, so only this one fires.
        cancelDelayedActions();
        if (getViewAnimator().isVisible()) {
            getViewAnimator().animateHide(animation);
            getDecorView().setSystemUiVisibility(IMMERSIVE_FULL_FLAGS);
            // Listeners are notified only after a delay: 750 ms when the bar slides out with
            // animation, and 500 ms otherwise. applyShow sends no notification.
            if (animation) {
                postDelayedAction(new NotifyAppliedAction(), 750);
            } else {
                postDelayedAction(new NotifyAppliedAction(), 500);
            }
        } else {
            getDecorView().setSystemUiVisibility(IMMERSIVE_FULL_FLAGS);
            postDelayedAction(new NotifyAppliedAction(), 500);
        }

        uiVisible = false;

        log.d("immerse onHideUi");
    }

    @Override
    public void restoreWindowFlags(Activity activity) {
        if (uiVisible) {
            activity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
        }
    }

    @Override
    public void syncUiState() {
        // Reconciles the decor flags with uiVisible. For example, if uiVisible is false and the
        // decor reports IMMERSIVE_FLAGS, the bar is hidden at once and the full flags are
        // reapplied.
        if (uiVisible && getDecorView().getSystemUiVisibility() != IMMERSIVE_FLAGS) {
            getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
            getViewAnimator().animateShow(false);
        } else if (!uiVisible && getDecorView().getSystemUiVisibility() != IMMERSIVE_FULL_FLAGS) {
            getViewAnimator().animateHide(false);
            getDecorView().setSystemUiVisibility(IMMERSIVE_FULL_FLAGS);
        }
    }

    @Override
    public int getBottomInset(Context context) {
        return getNavigationBarHelper().getNavigationBarHeight(context);
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        cancelDelayedActions();
        // The system reports every bar as shown, so the bar view follows without animation and
        // listeners hear of it at once.
        if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
            log.d("immerse onSystemVisibilityChange visible " + uiVisible);
            if (!getViewAnimator().isVisible()) {
                getViewAnimator().animateShow(false);
            }
            if (getDecorView().getSystemUiVisibility() != IMMERSIVE_FLAGS) {
                // Posted with zero delay so the layout flags are restored after this callback
                // returns, not from inside it.
                postDelayedAction(new SetUiFlagsAction(IMMERSIVE_FLAGS), 0);
            }
            uiVisible = true;
            notifyStateChanged();
        } else if (visibility == (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) {
            log.d("immerse onSystemVisibilityChange " + uiVisible);
            if (getViewAnimator().isVisible()) {
                getViewAnimator().animateHide(false);
            }
            uiVisible = false;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(uiVisible ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
