/*
 * Keeps a list container clear of a MetaThreadToolBar by padding the bottom of its first child,
 * and runs the snack bar translator for snack bar dependencies, discarding the result so only its
 * side effects on the mail snack bar matter.
 */
package ru.pelraro.fragments.view.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.ui.MetaThreadToolBar;

public class MailsListBehavior extends BaseTwoSnackBarsBehavior<View> {


    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // The child is cast to ViewGroup, so this behavior must be attached to a ViewGroup.
        return dependsOnThreadToolBar(parent, (ViewGroup) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return adjustForDependentView(parent, (ViewGroup) child, dependency);
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        onDependentViewRemovedImpl(parent, (ViewGroup) child, dependency);
    }

    private final int shadowLength;

    public MailsListBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowLength = context.getResources().getDimensionPixelOffset(R.dimen.massive_toolbar_shadow_length);
    }

    public boolean dependsOnThreadToolBar(CoordinatorLayout parent, ViewGroup child, View dependency) {
        // The super call always runs first, so snack bars are still recorded in the translator
        // before the toolbar check.
        return super.layoutDependsOn(parent, child, dependency) || dependency instanceof MetaThreadToolBar;
    }

    public boolean adjustForDependentView(CoordinatorLayout parent, ViewGroup child, View dependency) {
        if (dependency instanceof MetaThreadToolBar) {
            View rv = child.getChildAt(0);
            // Example: list bottom 1000, toolbar top 880 and shadow 8 give padding 112; a toolbar
            // top of 992 or lower gives 0.
            rv.setPadding(rv.getPaddingLeft(), rv.getPaddingTop(), rv.getPaddingRight(), Math.max(0, rv.getBottom() - (int)dependency.getY() - shadowLength));
        }  else {
            snackBarHelper.computeTranslation(dependency);
        }
        return true;
    }

    public void onDependentViewRemovedImpl(CoordinatorLayout parent, ViewGroup child, View dependency) {
        snackBarHelper.computeTranslation(dependency);
    }
}
