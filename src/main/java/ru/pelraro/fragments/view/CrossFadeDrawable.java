/*
 * Cross-fades two layers, of which the second is always a RoundDrawable. The setters pass the
 * corner radius and margin to every layer that is round, so a round start layer matches the end
 * layer's shape.
 */
package ru.pelraro.fragments.view;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * Fades from a start drawable to a round end drawable; corner radius and margin apply to every
 * round layer.
 */
public class CrossFadeDrawable extends TransitionDrawable {

    public CrossFadeDrawable(Drawable start, RoundDrawable end) {
        super(new Drawable[]{start, end});
    }

    public RoundDrawable getEndDrawable() {
        // The cast holds because the constructor always puts the RoundDrawable at index 1.
        return (RoundDrawable) getDrawable(1);
    }

    public void setCornerRadius(float cornerRadius) {
        // Layers that are not RoundDrawable are skipped, so a plain start drawable keeps its own
        // shape.
        for (int i = 0; i < getNumberOfLayers(); i++) {
            if (getDrawable(i) instanceof RoundDrawable) {
                ((RoundDrawable) getDrawable(i)).setCornerRadius(cornerRadius);
            }
        }
    }

    public void setMargin(int margin) {
        for (int i = 0; i < getNumberOfLayers(); i++) {
            if (getDrawable(i) instanceof RoundDrawable) {
                ((RoundDrawable) getDrawable(i)).setMargin(margin);
            }
        }
    }
}
