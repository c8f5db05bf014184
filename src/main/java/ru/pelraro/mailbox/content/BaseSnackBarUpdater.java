package ru.pelraro.mailbox.content;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.TextView;

import com.my.mail.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows a custom snackbar view at the bottom of a root view group. showIfNotOnScreen inflates a
 * new view, adds it and slides it up while fading in its message and button. hideSnackBar slides
 * it back down and fades the children; when the slide ends, the view is removed and the
 * onViewHided hook runs. startCloseSnackBarTimer schedules that hide from a timer thread and posts
 * it to the main thread. The view counts as on screen while it has a parent.
 */
public class BaseSnackBarUpdater {

    /**
     * Slide duration in milliseconds; the children fade over a shorter time, so they finish before
     * the slide does.
     */
    private static final int ANIMATION_DURATION = 250;
    private static final int ANIMATION_FADE_DURATION = 180;
    private static final Interpolator FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();

    /**
     * Bound to the main looper so the timer's close request runs on the UI thread, which owns the
     * views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    protected View mSnackBarView;
    protected TextView mMessage;
    protected Button mButton;
    private ViewGroup mRootView;
    private LayoutInflater mLayoutInflater;
    private Timer mCloseSnackBarTimer;
    protected Context mContext;

    public BaseSnackBarUpdater(ViewGroup rootView, LayoutInflater layoutInflater, Context context) {
        // Keeps the application context rather than the one passed in.
        mContext = context.getApplicationContext();
        mRootView = rootView;
        mLayoutInflater = layoutInflater;
    }

    public Context getContext() {
        return mContext;
    }

    private Runnable mCloseSnackBarRunnable = new Runnable() {
        @Override
        public void run() {
            hideSnackBar();
        }
    };

    private void inflateSnackBar() {
        // Inflated without attaching so the bottom-gravity layout params can be set before
        // addView. It starts INVISIBLE and is shown when the slide-in begins.
        mSnackBarView = mLayoutInflater.inflate(R.layout.snackbar_layout, mRootView, false);
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mSnackBarView.setVisibility(View.INVISIBLE);
        mSnackBarView.setLayoutParams(lp);
        mMessage = (TextView) mSnackBarView.findViewById(R.id.snackbar_text);
        mMessage.setVisibility(View.VISIBLE);
        mButton = (Button) mSnackBarView.findViewById(R.id.snackbar_action);
        mButton.setVisibility(View.VISIBLE);
    }

    public void hideSnackBar() {
        // Nothing shown yet (or already removed): nothing to animate out.
        if (!isSnackBarOnScreen()) {
            return;
        }
        animateViewOut();
    }

    public void hideSnackBarImmediately() {
        mRootView.removeView(mSnackBarView);
        // Runs the hook even if the view was not attached.
        onViewHided();
    }

    private void animateViewIn() {
        // Each show inflates anew, replacing mSnackBarView, mMessage and mButton, so references to
        // the old child views refer to the removed view.
        inflateSnackBar();
        mRootView.addView(mSnackBarView);
        ViewCompat.setTranslationY(mSnackBarView, mSnackBarView.getHeight());
        ViewCompat.animate(mSnackBarView)
                .translationY(0)
                .setInterpolator(FAST_OUT_SLOW_IN_INTERPOLATOR)
                .setDuration(ANIMATION_DURATION)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        mSnackBarView.setVisibility(View.VISIBLE);
                        // The message and button fade in 70 ms after the slide starts.
                        animateChildrenIn(70, ANIMATION_FADE_DURATION);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                    }
                }).start();
    }

    private void animateViewOut() {
        ViewCompat.animate(mSnackBarView)
                .translationY(mSnackBarView.getHeight())
                .setInterpolator(FAST_OUT_SLOW_IN_INTERPOLATOR)
                .setDuration(ANIMATION_DURATION)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        // The children fade out at once, ahead of the slide.
                        animateChildrenOut(0, ANIMATION_FADE_DURATION);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        // The view is removed only after the slide-out ends, so it counts as on
                        // screen until then.
                        hideSnackBarImmediately();
                    }
                }).start();
    }

    protected void onViewHided() {

    }

    public void onAttachSnackBar() {

    }

    public void onDetachSnackBar() {
        // Removes the view without animation and without calling onViewHided, and stops any
        // pending auto-close.
        if (mRootView != null) {
            mRootView.removeView(mSnackBarView);
        }
        if (mCloseSnackBarTimer != null) {
            mCloseSnackBarTimer.cancel();
        }
    }

    public void showIfNotOnScreen() {
        if (!isSnackBarOnScreen()) {
            animateViewIn();
        }
    }

    public boolean isSnackBarOnScreen() {
        // Both conditions are needed: before the first show there is no view, and after removal
        // the view has no parent.
        return mSnackBarView != null && mSnackBarView.getParent() != null;
    }

    protected void startCloseSnackBarTimer(int delay) {
        // A non-daemon Timer. A new one is created on each call; the earlier one is cancelled
        // first so only the latest close is pending.
        if (mCloseSnackBarTimer != null) {
            mCloseSnackBarTimer.cancel();
        }
        mCloseSnackBarTimer = new Timer(false);
        mCloseSnackBarTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so it only posts the hide to the
                // main-thread handler.
                mHandler.post(mCloseSnackBarRunnable);
            }
        }, delay);
    }

    protected void animateChildrenIn(int delay, int duration) {
        // Alpha is reset before animating so the fade starts from fully transparent even if an
        // earlier fade was interrupted.
        ViewCompat.setAlpha(mMessage, 0);
        ViewCompat.animate(mMessage)
                .alpha(1)
                .setDuration(duration)
                .setStartDelay(delay)
                .start();

        // Inflation makes the button visible, so it is skipped only if a subclass has hidden it.
        if (mButton.getVisibility() == View.VISIBLE) {
            ViewCompat.setAlpha(mButton, 0);
            ViewCompat.animate(mButton)
                    .alpha(1)
                    .setDuration(duration)
                    .setStartDelay(delay)
                    .start();
        }
    }

    protected void animateChildrenOut(int delay, int duration) {
        ViewCompat.setAlpha(mMessage, 1);
        ViewCompat.animate(mMessage)
                .alpha(0)
                .setDuration(duration)
                .setStartDelay(delay)
                .start();

        if (mButton.getVisibility() == View.VISIBLE) {
            ViewCompat.setAlpha(mButton, 1);
            ViewCompat.animate(mButton)
                    .alpha(0)
                    .setDuration(duration)
                    .setStartDelay(delay)
                    .start();
        }
    }
}
