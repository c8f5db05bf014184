/*
 * Lets code take the bitmap of a loaded image without knowing its drawable class.
 */
package ru.pelraro.filemanager.loader;

import android.graphics.Bitmap;

/**
 * An image a loader delivered.
 */
public interface LoadedImage {
    Bitmap getBitmap();
}
