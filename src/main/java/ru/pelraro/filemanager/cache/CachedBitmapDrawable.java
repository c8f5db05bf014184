/*
 * A drawable kept in the memory cache that remembers the pooled bitmap it was built from and hands
 * it out through getSource.
 */
package ru.pelraro.filemanager.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;

import ru.pelraro.filemanager.thumbnails.RotatedBitmapDrawable;
import ru.pelraro.util.bitmapfun.upgrade.BitmapLruCache;

/**
 * A drawable kept in the memory cache, with the pooled bitmap (and its file) it was made from.
 */
public class CachedBitmapDrawable extends RotatedBitmapDrawable {
    private final BitmapLruCache.PooledBitmap mSource;

    public CachedBitmapDrawable(Resources resources, Bitmap bitmap, BitmapLruCache.PooledBitmap source) {
        // Passes rotation 0, so the drawable records no rotation.
        super(resources, bitmap, 0);
        mSource = source;
    }

    public BitmapLruCache.PooledBitmap getSource() {
        return mSource;
    }
}
