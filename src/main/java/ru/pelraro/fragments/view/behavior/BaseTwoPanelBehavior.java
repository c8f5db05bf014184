/*
 * Shifts a panel inside the child, found by an id fixed at construction, vertically to follow the
 * snack bars that the inherited layoutDependsOn registers, both while one moves and once it is
 * removed.
 */
package ru.pelraro.fragments.view.behavior;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

abstract public class BaseTwoPanelBehavior extends BaseTwoSnackBarsBehavior<View> {
    @IdRes
    private final int panelViewId;

    public BaseTwoPanelBehavior(Context context, AttributeSet attrs, @IdRes int panelViewId) {
        super(context, attrs);
        this.panelViewId = panelViewId;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        translatePanel(child, dependency);
        return true;
    }

    private void translatePanel(View child, View dependency) {
        // The child must contain a view with this id, or the lookup yields null and the next line
        // fails.
        View panelView = child.findViewById(panelViewId);
        panelView.setTranslationY(snackBarHelper.computeTranslation(dependency));
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        translatePanel(child, dependency);
    }
}
