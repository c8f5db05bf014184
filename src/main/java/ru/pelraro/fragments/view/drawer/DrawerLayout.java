/*
 * Extends the support DrawerLayout with only its three standard constructors and overrides
 * nothing, so it behaves exactly like that class.
 */
package ru.pelraro.fragments.view.drawer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's navigation drawer layout; screens extend it to tune touch interception.
 */
public class DrawerLayout extends android.support.v4.widget.DrawerLayout {

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
