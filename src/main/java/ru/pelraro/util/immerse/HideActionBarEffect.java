/*
 * Tracks the requested visibility in uiVisible, which is kept apart from the view animator's
 * actual state. Show and hide both cancel pending delayed actions, animate, and set the flag. Show
 * notifies listeners at once; hide notifies after the animation delay. syncUiState applies the
 * flag to the animator without animation, and the flag is parceled as one byte.
 */
package ru.pelraro.util.immerse;

import android.os.Parcel;

/**
 * Hides and shows only the action bar (by the view animator); the system bars stay as they are.
 */
public class HideActionBarEffect extends ImmerseEffect {

    public static final Creator<HideActionBarEffect> CREATOR = new Creator<HideActionBarEffect>() {
        @Override
        public HideActionBarEffect createFromParcel(Parcel source) {
            return new HideActionBarEffect(source);
        }

        @Override
        public HideActionBarEffect[] newArray(int size) {
            return new HideActionBarEffect[size];
        }
    };

    /**
     * The visibility last requested; during a slide it can differ from the animator's own state.
     */
    private boolean uiVisible = true;

    public HideActionBarEffect() {
    }

    protected HideActionBarEffect(Parcel in) {
        // Reads the byte written by writeToParcel, where non-zero means visible.
        uiVisible = in.readByte() != 0;
    }

    @Override
    public boolean isUiVisible() {
        return uiVisible;
    }

    @Override
    public void onAttach() {
        // On attach the animator's real state wins over a value restored from the parcel.
        uiVisible = getViewAnimator().isVisible();
    }

    @Override
    public void applyShow(boolean animation) {
        // Drops delayed actions posted by an earlier applyHide, so they cannot run after this
        // show.
        cancelDelayedActions();
        getViewAnimator().animateShow(animation);
        uiVisible = true;
        notifyStateChanged();
    }

    @Override
    public void applyHide(boolean animation) {
        // Cancels first, so if hide is called twice only the newer delayed action remains.
        cancelDelayedActions();
        getViewAnimator().animateHide(animation);
        uiVisible = false;
        // Listeners hear of it once the slide (250 ms) is over.
        postDelayedAction(new NotifyAppliedAction(), animation ? 250 : 0);
    }

    @Override
    public void syncUiState() {
        // Acts only on a mismatch and never animates. For example, uiVisible false while the
        // animator shows leads to animateHide(false).
        if (uiVisible != getViewAnimator().isVisible()) {
            if (uiVisible) {
                getViewAnimator().animateShow(false);
            } else {
                getViewAnimator().animateHide(false);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One byte, 1 for visible and 0 for hidden, read back by the Parcel constructor.
        dest.writeByte(uiVisible ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
