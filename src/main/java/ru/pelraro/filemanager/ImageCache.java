/*
 * Memory cache for thumbnails, keyed by an object (the gallery passes the file path). It can also
 * hand out a stored bitmap for a decode to reuse and report its own size.
 */
package ru.pelraro.filemanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;

/**
 * Memory cache the gallery keeps its thumbnails in.
 */
public interface ImageCache {
    @Nullable
    BitmapDrawable getDrawable(Object data);

    void putDrawable(Object data, BitmapDrawable drawable);

    /**
     * A bitmap the decode described by the options may draw into (set as inBitmap), or null.
     */
    @Nullable
    Bitmap decodeBitmap(BitmapFactory.Options options);

    /**
     * In bytes.
     */
    int getCacheSize();
}
