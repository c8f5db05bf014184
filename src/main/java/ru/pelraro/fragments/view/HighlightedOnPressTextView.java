package ru.pelraro.fragments.view;

import android.content.Context;

import ru.pelraro.uikit.view.HighlightedTextView;

public class HighlightedOnPressTextView extends HighlightedTextView {

    public HighlightedOnPressTextView(Context context) {
        super(context);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Highlight follows the pressed or selected state on every drawable state change.
        setHighlighted(isPressed() || isSelected());
    }
}
