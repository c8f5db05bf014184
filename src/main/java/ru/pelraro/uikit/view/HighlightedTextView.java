/*
 * Text view that exposes a custom drawable state. setHighlighted toggles a flag, and
 * onCreateDrawableState adds state_highlighted to the state set so selectors can react to it.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.my.mail.R;

/**
 * A text view with a "highlighted" drawable state, so its text colour and background selectors
 * can mark the current item (state_highlighted).
 */
public class HighlightedTextView extends AppCompatTextView {

    private static final int[] STATE_HIGHLIGHTED = {R.attr.state_highlighted};

    private boolean highlighted;

    public HighlightedTextView(Context context) {
        super(context);
    }

    public HighlightedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHighlighted(boolean highlighted) {
        // Refreshing only on a real change avoids rebuilding the drawable state, and redrawing, on
        // repeated calls with the same value.
        if (this.highlighted != highlighted) {
            this.highlighted = highlighted;
            refreshDrawableState();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the custom state. Without it, mergeDrawableStates would
        // have no room to append state_highlighted to the array.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (highlighted) {
            mergeDrawableStates(state, STATE_HIGHLIGHTED);
        }
        return state;
    }
}
