/*
 * Button subclass that adds no behaviour of its own. Its three constructors forward to
 * AppCompatButton, so it can be created in code or inflated from layout XML with a style.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The ui kit's button; its font comes from the theme's button style.
 */
public class FontButton extends AppCompatButton {

    public FontButton(Context context) {
        super(context);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
