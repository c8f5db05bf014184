/*
 * Layout counterpart of HighlightedTextView. A flag set through setHighlighted is turned into the
 * state_highlighted drawable state for the layout's background selector.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.my.mail.R;

/**
 * A row layout with the same "highlighted" drawable state as HighlightedTextView, for its
 * background selector.
 */
public class HightLightedLayout extends LinearLayout {

    private static final int[] STATE_HIGHLIGHTED = {R.attr.state_highlighted};

    private boolean highlighted;

    public HightLightedLayout(Context context) {
        super(context);
    }

    public HightLightedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHighlighted(boolean highlighted) {
        if (this.highlighted != highlighted) {
            this.highlighted = highlighted;
            refreshDrawableState();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The extra slot gives mergeDrawableStates room for the custom state. It is filled only
        // while highlighted, so the state drops out after setHighlighted(false).
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (highlighted) {
            mergeDrawableStates(state, STATE_HIGHLIGHTED);
        }
        return state;
    }
}
