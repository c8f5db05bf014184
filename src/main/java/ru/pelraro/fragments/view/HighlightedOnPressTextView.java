/*
 * A highlighted text view that turns its highlight on while it is pressed or selected and off
 * otherwise, re-checking on every drawable state change.
 */
package ru.pelraro.fragments.view;

import android.content.Context;
import android.util.AttributeSet;

import ru.pelraro.uikit.view.HighlightedTextView;

public class HighlightedOnPressTextView extends HighlightedTextView {

    public HighlightedOnPressTextView(Context context) {
        super(context);
    }

    public HighlightedOnPressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        setHighlighted(isPressed() || isSelected());
    }
}
