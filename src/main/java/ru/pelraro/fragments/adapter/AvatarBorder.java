/*
 * Draws a colored outline on a FramedImageView's frame: apply strokes the frame drawable, clears
 * its fill, sets it back on the view and stores the color under the tag_darken_screen_enabled key.
 */
package ru.pelraro.fragments.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.my.mail.R;

import ru.pelraro.fragments.view.FramedImageView;

public class AvatarBorder {

    private final FramedImageView view;
    private final int borderColor;

    private AvatarBorder(FramedImageView view, int borderColor) {
        this.view = view;
        this.borderColor = borderColor;
    }

    public static AvatarBorder create(FramedImageView view, int borderColor) {
        return new AvatarBorder(view, borderColor);
    }

    public void apply() {
        int color = borderColor;
        // mutate gives this view its own drawable state, so changing the stroke here leaves other
        // views that share the frame drawable unchanged; the cast requires the frame to be a
        // GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) view.getFrameDrawable().mutate();
        drawable.setStroke(view.getResources().getDimensionPixelSize(R.dimen.ava_border_thickness), color);
        drawable.setColor(Color.TRANSPARENT);
        view.setFrameDrawable(drawable);
        view.setTag(R.id.tag_darken_screen_enabled, color);
    }
}
