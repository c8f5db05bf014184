/*
 * Moves the whole child vertically by the offset the shared translator computes from the snack
 * bars, so it rises as one slides in and settles once it is removed.
 */
package ru.pelraro.fragments.view.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class FloatingBtnDefaultBehavior extends BaseTwoSnackBarsBehavior<View> {
    public FloatingBtnDefaultBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        child.setTranslationY(snackBarHelper.computeTranslation(dependency));
        // True tells the layout that the child's position changed.
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        child.setTranslationY(snackBarHelper.computeTranslation(dependency));
    }
}
