/*
 * Two-panel behavior that shifts the view with id floating_menu_fragment_container inside its
 * child to follow snack bars.
 */
package ru.pelraro.fragments.view.behavior;

import android.content.Context;
import android.util.AttributeSet;

import com.my.mail.R;

public class TwoPanelMessagesBehavior extends BaseTwoPanelBehavior {

    public TwoPanelMessagesBehavior(Context context, AttributeSet attrs) {
        super(context, attrs, R.id.floating_menu_fragment_container);
    }
}
