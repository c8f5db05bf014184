/*
 * Keeps the bars on screen and carries no state of its own. On attach, it sets the window's system
 * UI flags from getUiFlags and shows the view animator if it is hidden. A show request also shows
 * the animator only when it is hidden, and it notifies listeners every time. Because nothing is
 * kept, parceling writes and reads nothing.
 */
package ru.pelraro.util.immerse;

import android.os.Parcel;

/**
 * The bars always stay shown: a hide request keeps them, and the window gets the effect's UI flags
 * when attached.
 */
public class AlwaysShownUiEffect extends ImmerseEffect {

    /**
     * Restoring from a parcel reads nothing, so a restored effect is the same as a new one.
     */
    public static final Creator<AlwaysShownUiEffect> CREATOR = new Creator<AlwaysShownUiEffect>() {
        @Override
        public AlwaysShownUiEffect createFromParcel(Parcel source) {
            return new AlwaysShownUiEffect(source);
        }

        @Override
        public AlwaysShownUiEffect[] newArray(int size) {
            return new AlwaysShownUiEffect[size];
        }
    };

    public AlwaysShownUiEffect() {
    }

    protected AlwaysShownUiEffect(Parcel in) {
    }

    /**
     * The system UI visibility flags the window keeps.
     */
    protected int getUiFlags() {
        // 0 is SYSTEM_UI_FLAG_VISIBLE, meaning no flag is set; a subclass overrides this to make
        // onAttach apply other flags.
        return 0;
    }

    @Override
    public boolean isUiVisible() {
        // Always true, since this effect never records a hidden state.
        return true;
    }

    @Override
    public void onAttach() {
        // The flags are set before the animator is checked, and a hidden animator is shown at
        // once, without animation.
        getDecorView().setSystemUiVisibility(getUiFlags());
        if (!getViewAnimator().isVisible()) {
            getViewAnimator().animateShow(false);
        }
    }

    @Override
    public void applyShow(boolean animation) {
        // animateShow runs only on a hidden animator, but notifyStateChanged runs even when
        // nothing changed.
        if (!getViewAnimator().isVisible()) {
            getViewAnimator().animateShow(animation);
        }
        notifyStateChanged();
    }

    /**
     * Writes nothing, matching the Parcel constructor, which reads nothing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
