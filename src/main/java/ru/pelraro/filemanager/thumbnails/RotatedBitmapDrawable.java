/*
 * Pairs a bitmap drawable with a rotation in degrees fixed at construction. The drawable still
 * draws the bitmap as it is; the angle is only stored for whatever shows it.
 */
package ru.pelraro.filemanager.thumbnails;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import ru.pelraro.filemanager.loader.LoadedImage;

/**
 * A bitmap with the rotation (degrees, as the image's EXIF orientation tells) it must be shown with.
 */
public class RotatedBitmapDrawable extends BitmapDrawable implements LoadedImage {
    private final int mOrientation;

    public RotatedBitmapDrawable(Resources resources, Bitmap bitmap, int orientation) {
        super(resources, bitmap);
        mOrientation = orientation;
    }

    public int getOrientation() {
        return mOrientation;
    }
}
