/*
 * Multiplies a screen's background image by a colour that is resolved once, when the tinter is
 * created. create looks up the colour resource, and apply sets the filter each time the caller
 * asks.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

/**
 * Tints a screen's background picture with the theme's background colour.
 */
public class BackgroundTinter {

    private final ImageView mImageView;
    private final int mColor;

    private BackgroundTinter(ImageView imageView, int color) {
        mImageView = imageView;
        mColor = color;
    }

    public static BackgroundTinter create(Context context, ImageView imageView, @ColorRes int colorRes) {
        return new BackgroundTinter(imageView, ContextCompat.getColor(context, colorRes));
    }

    /**
     * Does nothing when the layout has no background picture.
     */
    public void apply() {
        if (mImageView != null) {
            // MULTIPLY scales each pixel by the colour's channels, so white parts of the picture
            // take the colour fully and black parts stay black.
            mImageView.setColorFilter(mColor, PorterDuff.Mode.MULTIPLY);
        }
    }
}
