/*
 * Adds no behaviour to LinearLayout; it has only the two standard constructors, the one with
 * attributes being the one XML inflation calls.
 */
package ru.pelraro.fragments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The app's own bottom bar (e.g. the send progress), which the coordinator behaviours stack with
 * the platform snack bar.
 */
public class MailSnackBarLayout extends LinearLayout {

    public MailSnackBarLayout(Context context) {
        super(context);
    }

    public MailSnackBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
