/*
 * Computes a zero or negative vertical offset that lifts a view above whichever snack bars show,
 * and moves the mail snack bar as the standard one moves. The setters record both layouts first;
 * computeTranslation then returns the offset and also sets the mail bar's translation.
 */
package ru.pelraro.fragments.view.behavior;

import android.support.design.widget.Snackbar;
import android.view.View;

import ru.pelraro.fragments.view.MailSnackBarLayout;

public class SnackBarTranslator {
    private MailSnackBarLayout mailSnackBarLayout;
    private Snackbar.SnackbarLayout snackbarLayout;

    public void setMailSnackBarLayout(MailSnackBarLayout mailSnackBarLayout) {
        this.mailSnackBarLayout = mailSnackBarLayout;
    }

    public void setSnackbarLayout(Snackbar.SnackbarLayout snackbarLayout) {
        this.snackbarLayout = snackbarLayout;
    }

    public float computeTranslation(View dependency) {
        // The visible part of the dependency, negated: height 120 gives -120 when fully shown, -80
        // at translation 40, and 0 at 120 or more.
        float computedTranslation = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        if (dependency instanceof Snackbar.SnackbarLayout && isMailSnackBarAttached()) {
            if (dependency.getParent() == null) {
                mailSnackBarLayout.setTranslationY(0);
                return -mailSnackBarLayout.getHeight();
            } else {
                // The mail bar moves down as far as the snack bar rises, and the result keeps
                // whichever bar reaches higher.
                mailSnackBarLayout.setTranslationY(-computedTranslation);
                computedTranslation = Math.min(computedTranslation, mailSnackBarLayout.getTranslationY() - mailSnackBarLayout.getHeight());
            }
        } else if (!isSnackbarAttached() && dependency.getParent() == null) {
            computedTranslation = 0;
        }
        if (isSnackbarAttached() && mailSnackBarLayout != null
                && (snackbarLayout.getHeight() == mailSnackBarLayout.getHeight() || Math.abs(computedTranslation) < snackbarLayout.getHeight())) {
            // Snaps to exactly one snack bar height, so a partial -80 under a 120-pixel bar
            // becomes -120.
            computedTranslation = -snackbarLayout.getHeight();
        }
        if (dependency instanceof Snackbar.SnackbarLayout && mailSnackBarLayout != null
                && (Math.abs(computedTranslation) == dependency.getHeight() || dependency.getTranslationY() == 0 && dependency.getParent() != null)) {
            mailSnackBarLayout.setTranslationY(mailSnackBarLayout.getHeight());
        }
        return computedTranslation;
    }

    private boolean isMailSnackBarAttached() {
        return mailSnackBarLayout != null && mailSnackBarLayout.getParent() != null;
    }

    private boolean isSnackbarAttached() {
        return snackbarLayout != null && snackbarLayout.getParent() != null;
    }
}
