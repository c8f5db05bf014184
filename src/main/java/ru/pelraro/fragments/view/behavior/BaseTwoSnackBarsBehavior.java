/*
 * Base coordinator behavior that makes its child depend on either kind of snack bar and gives
 * subclasses one SnackBarTranslator per behavior instance, which they call with the dependency
 * when it moves or is removed.
 */
package ru.pelraro.fragments.view.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;

import ru.pelraro.fragments.view.MailSnackBarLayout;

public class BaseTwoSnackBarsBehavior<T extends View> extends CoordinatorLayout.Behavior<T> {
    protected SnackBarTranslator snackBarHelper = new SnackBarTranslator();

    public BaseTwoSnackBarsBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, T child, View dependency) {
        // Besides answering, this records each snack bar it sees in the translator, so the
        // translator's state fills only as the layout queries dependencies.
        if (dependency instanceof MailSnackBarLayout) {
            snackBarHelper.setMailSnackBarLayout((MailSnackBarLayout) dependency);
        } else if (dependency instanceof Snackbar.SnackbarLayout) {
            snackBarHelper.setSnackbarLayout((Snackbar.SnackbarLayout) dependency);
        }
        return dependency instanceof Snackbar.SnackbarLayout || dependency instanceof MailSnackBarLayout;
    }
}
