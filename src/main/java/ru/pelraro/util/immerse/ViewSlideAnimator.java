/*
 * Slides a view up out of sight and back down, with or without animation, and reports whether it
 * counts as visible. The two animator fields mark a running slide, and the shared listener clears
 * them on end or cancel.
 */
package ru.pelraro.util.immerse;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class ViewSlideAnimator {

    private View view;
    private ViewPropertyAnimator showAnimator;
    private ViewPropertyAnimator hideAnimator;

    public ViewSlideAnimator(View view) {
        this.view = view;
    }

    /**
     * A view in the middle of sliding out already counts as hidden, because hideAnimator stays set
     * until its animation ends or is cancelled.
     */
    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE && hideAnimator == null;
    }

    public void animateShow(boolean animated) {
        if (animated) {
            // A view not yet laid out has height 0. It is therefore measured and placed its
            // measured height above its position, so it slides in from there.
            if (view.getHeight() == 0) {
                view.measure(0, 0);
                view.setTranslationY(-view.getMeasuredHeight());
            }
            if (hideAnimator != null) {
                hideAnimator.cancel();
            }
            showAnimator = view.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(250)
                    .setListener(new ViewAnimatorListener(view, View.VISIBLE, View.VISIBLE));
            showAnimator.start();
        } else {
            if (hideAnimator != null) {
                hideAnimator.cancel();
                hideAnimator = null;
            }
            // Without animation, a pending slide-out is cancelled and the view snaps into place.
            view.setTranslationY(0);
            view.setVisibility(View.VISIBLE);
        }
    }

    public void animateHide(boolean animated) {
        if (animated) {
            if (showAnimator != null) {
                showAnimator.cancel();
            }

            if (view.getHeight() == 0) {
                view.measure(0, 0);
                view.setTranslationY(0);
            }
            // The listener keeps the view VISIBLE while it slides and sets it to GONE at the end.
            hideAnimator = view.animate()
                    .translationY(-view.getMeasuredHeight())
                    .setInterpolator(new AccelerateInterpolator(1.2f))
                    .setDuration(250)
                    .setListener(new ViewAnimatorListener(view, View.VISIBLE, View.GONE));
            hideAnimator.start();
        } else {
            if (showAnimator != null) {
                showAnimator.cancel();
                showAnimator = null;
            }
            // Uses the last measured height, so a view that was never measured moves by 0.
            view.setTranslationY(-view.getMeasuredHeight());
            view.setVisibility(View.GONE);
        }
    }

    private class ViewAnimatorListener implements Animator.AnimatorListener {

        private View view;
        private final int startVisibility;
        private final int endVisibility;

        public ViewAnimatorListener(View v, int startVisibility, int endVisibility) {
            view = v;
            this.startVisibility = startVisibility;
            this.endVisibility = endVisibility;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            view.setVisibility(startVisibility);
        }

        /**
         * Ending either slide clears both fields, so isVisible no longer sees a pending hide.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            view.setVisibility(endVisibility);
            hideAnimator = null;
            showAnimator = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            hideAnimator = null;
            showAnimator = null;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
