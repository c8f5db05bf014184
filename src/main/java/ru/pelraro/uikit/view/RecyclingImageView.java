/*
 * Image view that clears its drawable whenever it is detached from the window. A reattached view
 * therefore shows nothing until a caller sets an image again.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Lets go of its drawable when it leaves the window, so a cached bitmap is not held by a view
 * nobody sees.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The drawable is cleared before the superclass handles the detach, so the view no longer
        // references it once detached.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }
}
