/*
 * Tints drawables with a meta-thread color pair, using the background color or the foreground
 * color, and can clear a tint again. Tint calls return the tinter so several can be chained.
 */
package ru.pelraro.fragments.adapter.metathreads;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;

import ru.pelraro.mailbox.content.Configuration;

public class MetaThreadTinter {
    private final Configuration.MetaThreadColors colors;

    /**
     * Package-private factory; the color pair is fixed for the tinter's lifetime.
     */
    static MetaThreadTinter of(@NonNull Configuration.MetaThreadColors colors) {
        return new MetaThreadTinter(colors);
    }

    private MetaThreadTinter(@NonNull Configuration.MetaThreadColors colors) {
        this.colors = colors;
    }

    MetaThreadTinter tintBackground(@NonNull Drawable drawable) {
        applyTint(drawable, colors.getBackgroundColor());
        return this;
    }

    MetaThreadTinter tintForeground(@NonNull Drawable drawable) {
        applyTint(drawable, colors.getForegroundColor());
        return this;
    }

    /**
     * Removes the tint list only; the tint mode set by applyTint is left on the drawable.
     */
    static void clearTint(@NonNull Drawable drawable) {
        DrawableCompat.setTintList(drawable, null);
    }

    private static void applyTint(@NonNull Drawable drawable, int color) {
        // SRC_IN keeps the drawable's shape and alpha and replaces its color with the tint color.
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        DrawableCompat.setTint(drawable, color);
    }
}
