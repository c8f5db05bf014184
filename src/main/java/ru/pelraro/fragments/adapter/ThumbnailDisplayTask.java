/*
 * An avatar target whose placeholder is chosen at construction and whose own cross-fade is turned
 * off. When crossFade is false, the placeholder bitmap is shown. When crossFade is true, the
 * supplied bitmap is shown instead, falling back to the base placeholder if that bitmap is null.
 */
package ru.pelraro.fragments.adapter;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import ru.pelraro.util.bitmapfun.upgrade.AvatarTarget;

public class ThumbnailDisplayTask extends AvatarTarget {

    @Nullable
    private final Bitmap displayBitmap;

    public ThumbnailDisplayTask(ImageView v, Bitmap placeholder, Bitmap error, @Nullable Bitmap bitmap, boolean crossFade) {
        super(v, placeholder, error);
        displayBitmap = !crossFade ? placeholder : bitmap;
    }

    @Override
    public Bitmap getPlaceholder() {
        return displayBitmap == null ? super.getPlaceholder() : displayBitmap;
    }

    @Override
    protected boolean isCrossFadeEnabled() {
        return false;
    }
}
