/*
 * Toolbar subclass with the three standard view constructors and no added behaviour; layouts
 * inflate it through the two-argument constructor.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

/**
 * Toolbar of the app's own screens, declared in layouts by this name.
 */
public class CustomToolbar extends Toolbar {

    public CustomToolbar(Context context) {
        super(context);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
