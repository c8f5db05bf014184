package ru.pelraro.utils;

import android.widget.TextView;

public final class TextViewUtils {

    private TextViewUtils() {
    }

    /**
     * Cuts the view's text to {@code maxLength} characters, ending it with an ellipsis when cut.
     */
    public static void truncate(TextView view, int maxLength) {
        CharSequence text = view.getText();
        if (text != null && text.length() > maxLength) {
            view.setText(text.subSequence(0, maxLength) + "\u2026");
        }
    }
}
