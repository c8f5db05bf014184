/*
 * Adapts a BitmapLruCache to the gallery ImageCache interface, passing drawable lookups, stores
 * and bitmap reuse straight to it.
 */
package ru.pelraro.mediabrowser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import ru.pelraro.filemanager.ImageCache;
import ru.pelraro.util.bitmapfun.upgrade.BitmapLruCache;

public class MediaBrowserImageCache implements ImageCache {

    private final BitmapLruCache cache;

    public MediaBrowserImageCache(BitmapLruCache cache) {
        this.cache = cache;
    }

    @Override
    public BitmapDrawable getDrawable(Object data) {
        return cache.getDrawable(data);
    }

    @Override
    public void putDrawable(Object data, BitmapDrawable drawable) {
        cache.putDrawable(data, drawable);
    }

    @Override
    public Bitmap decodeBitmap(BitmapFactory.Options options) {
        // decodeBitmap only asks the cache for a reusable bitmap fitting the options.
        return cache.getReusableBitmap(options);
    }

    @Override
    public int getCacheSize() {
        // The memory cache maximum is scaled by 1024; a maxSize of 4096 reports 4194304.
        return cache.getMemoryCache().maxSize() * 1024;
    }
}
