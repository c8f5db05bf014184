/*
 * Base for effects that show or hide a bar view driven by ViewSlideAnimator together with the
 * system bars. A static factory, chosen once at class load, returns KitKat effects on KitKat and
 * later, and AlwaysShownUiEffect for every kind on older releases. attach stores the activity and
 * animator and must come before show, hide, toggle and detach, which otherwise throw
 * IllegalStateException. Subclasses fill in the on* and apply* hooks. Delayed work runs through
 * one lazily created Handler that cancelDelayedActions and detach clear, and notifyStateChanged
 * reports changes to the listener.
 */
package ru.pelraro.util.immerse;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class ImmerseEffect implements Parcelable {

    /**
     * Set once in the static block below and shared by all instances.
     */
    private static EffectFactory effectFactory;
    private Activity activity;
    private ViewSlideAnimator viewAnimator;
    private Handler handler;
    private StateListener listener;

    private NavigationBarHelper navigationBarHelper = new NavigationBarHelper();

    static {
        // Before KitKat, every requested kind falls back to an always-shown UI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            effectFactory = new KitKatEffectFactory();
        } else {
            effectFactory = new DefaultEffectFactory();
        }
    }

    public static ImmerseEffect createFullEffect() {
        return effectFactory.createFullEffect();
    }

    public static ImmerseEffect createHideActionBarEffect() {
        return effectFactory.createHideActionBarEffect();
    }

    public static ImmerseEffect createAlwaysShownEffect() {
        return effectFactory.createAlwaysShownEffect();
    }

    public void setStateListener(StateListener listener) {
        this.listener = listener;
    }

    public void onAttach() {
    }

    public void onDetach() {
    }

    public void applyShow(boolean animation) {
    }

    public void applyHide(boolean animation) {
    }

    public void restoreWindowFlags(Activity activity) {
    }

    public void syncUiState() {
    }

    /**
     * The view's layout params must be MarginLayoutParams, or the cast throws ClassCastException.
     * With the base inset of zero, the bottom margin is reset to 0.
     */
    public void applyBottomMargin(Context context, View view) {
        int bottomInset = getBottomInset(context);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.bottomMargin = bottomInset;
        view.setLayoutParams(layoutParams);
        view.invalidate();
    }

    public int getBottomInset(Context context) {
        return 0;
    }
    
    /**
     * The fields are stored before checkAttached, so the check passes only when both arguments are
     * non-null. onAttach runs afterwards so subclasses can use getViewAnimator and getDecorView.
     */
    public final void attach(Activity activity, ViewSlideAnimator viewSlideAnimator) {
        this.activity = activity;
        this.viewAnimator = viewSlideAnimator;
        checkAttached();
        onAttach();
    }

    public abstract boolean isUiVisible();

    public void toggle() {
        if (isUiVisible()) {
            hide(true);
        } else {
            show(true);
        }
    }

    public final void show(boolean animation) {
        checkAttached();
        applyShow(animation);
    }

    public final void hide(boolean animation) {
        checkAttached();
        applyHide(animation);
    }

    /**
     * Pending delayed actions are removed after onDetach, so no runnable posted earlier runs after
     * detaching.
     */
    public final void detach() {
        checkAttached();
        onDetach();
        cancelDelayedActions();
    }

    /**
     * A null token removes every callback and message on the handler. Nothing happens if no action
     * was ever posted.
     */
    public void cancelDelayedActions() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    protected void notifyStateChanged() {
        if (listener != null) {
            listener.onStateChanged();
        }
    }

    private void checkAttached() {
        if (!isAttached()) {
            throw new IllegalStateException();
        }
    }

    public boolean isAttached() {
        return activity != null && viewAnimator != null;
    }

    /**
     * The Handler is created on first use and bound to the calling thread's Looper, so the first
     * call must come from a thread that has one. The delay is in milliseconds.
     */
    protected void postDelayedAction(Runnable action, int delay) {
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(action, delay);
    }

    protected Activity getActivity() {
        return activity;
    }

    protected ViewSlideAnimator getViewAnimator() {
        return viewAnimator;
    }

    protected View getDecorView() {
        return getActivity().getWindow().getDecorView();
    }

    protected NavigationBarHelper getNavigationBarHelper() {
        return navigationBarHelper;
    }

    public interface StateListener {
        void onStateChanged();
    }

    /**
     * Slides the bar in with animation only when it is not already visible.
     */
    protected class ShowActionBarAction implements Runnable {

        @Override
        public void run() {
            if (!getViewAnimator().isVisible()) {
                getViewAnimator().animateShow(true);
            }
        }

    }

    /**
     * Applies a fixed system UI visibility value to the decor view when run, then requests layout.
     */
    protected class SetUiFlagsAction implements Runnable {

        private final int mFlags;

        public SetUiFlagsAction(int flags) {
            mFlags = flags;
        }

        @Override
        public void run() {
            getDecorView().setSystemUiVisibility(mFlags);
            getDecorView().requestLayout();
        }

    }

    protected class NotifyAppliedAction implements Runnable {

        @Override
        public void run() {
            notifyStateChanged();
        }

    }

    private static class DefaultEffectFactory implements EffectFactory {

        @Override
        public ImmerseEffect createFullEffect() {
            return new AlwaysShownUiEffect();
        }

        @Override
        public ImmerseEffect createHideActionBarEffect() {
            return new AlwaysShownUiEffect();
        }

        @Override
        public ImmerseEffect createAlwaysShownEffect() {
            return new AlwaysShownUiEffect();
        }

    }

    private static class KitKatEffectFactory implements EffectFactory {

        @Override
        public ImmerseEffect createFullEffect() {
            return new KitKatFullImmerseEffect();
        }

        @Override
        public ImmerseEffect createHideActionBarEffect() {
            return new HideActionBarEffect();
        }

        @Override
        public ImmerseEffect createAlwaysShownEffect() {
            return new KitKatAlwaysShownUiEffect();
        }

    }

    private interface EffectFactory {

        ImmerseEffect createFullEffect();

        ImmerseEffect createHideActionBarEffect();

        ImmerseEffect createAlwaysShownEffect();
    }
}
