package ru.pelraro.util.bitmapfun.upgrade;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.util.LruCache;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ru.pelraro.filemanager.cache.CachedBitmapDrawable;

/**
 * Memory cache of decoded images, sized as a part of the app's heap (in KB), with a pool of
 * evicted bitmaps that later decodes can reuse. Its disk directory holds the image files.
 */
public class BitmapLruCache {

    private final LruCache<String, BitmapDrawable> mMemoryCache;
    private final Set<SoftReference<Bitmap>> mReusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
    private final File mDiskCacheDir;
    private final EntryListener mListener;

    public BitmapLruCache(CacheParams params, @Nullable EntryListener listener) {
        mDiskCacheDir = params.mDiskCacheDir;
        mListener = listener;
        int sizeKb = Math.max(1, (int) (params.mMemCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024));
        mMemoryCache = new LruCache<String, BitmapDrawable>(sizeKb) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                return bitmap == null ? 1 : Math.max(1, bitmap.getAllocationByteCount() / 1024);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
                if (oldValue == newValue) {
                    return;
                }
                Bitmap bitmap = oldValue.getBitmap();
                if (bitmap != null && bitmap.isMutable() && !bitmap.isRecycled()) {
                    mReusableBitmaps.add(new SoftReference<>(bitmap));
                }
                if (mListener != null && oldValue instanceof CachedBitmapDrawable && ((CachedBitmapDrawable) oldValue).getSource() != null) {
                    mListener.onEntryRemoved(((CachedBitmapDrawable) oldValue).getSource());
                }
            }
        };
    }

    public LruCache<String, BitmapDrawable> getMemoryCache() {
        return mMemoryCache;
    }

    public File getDiskCacheDir() {
        return mDiskCacheDir;
    }

    @Nullable
    public BitmapDrawable getDrawable(Object data) {
        return data == null ? null : mMemoryCache.get(String.valueOf(data));
    }

    public void putDrawable(Object data, BitmapDrawable drawable) {
        if (data != null && drawable != null) {
            mMemoryCache.put(String.valueOf(data), drawable);
        }
    }

    public void remove(String key) {
        mMemoryCache.remove(key);
    }

    public void clearMemory() {
        mMemoryCache.evictAll();
    }

    /**
     * A pooled bitmap the decode described by the options can draw into, taken out of the pool.
     */
    @Nullable
    public Bitmap getReusableBitmap(BitmapFactory.Options options) {
        synchronized (mReusableBitmaps) {
            Iterator<SoftReference<Bitmap>> iterator = mReusableBitmaps.iterator();
            while (iterator.hasNext()) {
                Bitmap candidate = iterator.next().get();
                if (candidate == null || !candidate.isMutable() || candidate.isRecycled()) {
                    iterator.remove();
                } else if (canUseForInBitmap(candidate, options)) {
                    iterator.remove();
                    return candidate;
                }
            }
        }
        return null;
    }

    private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options options) {
        int sample = Math.max(1, options.inSampleSize);
        int width = options.outWidth / sample;
        int height = options.outHeight / sample;
        Bitmap.Config config = candidate.getConfig() != null ? candidate.getConfig() : Bitmap.Config.ARGB_8888;
        int bytesPerPixel = config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444 ? 2 : config == Bitmap.Config.ALPHA_8 ? 1 : 4;
        return width > 0 && height > 0 && width * height * bytesPerPixel <= candidate.getAllocationByteCount();
    }

    /**
     * Told when an entry leaves the memory cache.
     */
    public interface EntryListener {
        void onEntryRemoved(PooledBitmap value);
    }

    public static class CacheParams {
        private final File mDiskCacheDir;
        private final float mMemCacheSizePercent;

        /**
         * @param memCacheSizePercent the part of the heap the memory cache may take, 0.01..0.8
         */
        public CacheParams(File diskCacheDir, float memCacheSizePercent) {
            if (memCacheSizePercent < 0.01f || memCacheSizePercent > 0.8f) {
                throw new IllegalArgumentException("memCacheSizePercent must be between 0.01 and 0.8");
            }
            mDiskCacheDir = diskCacheDir;
            mMemCacheSizePercent = memCacheSizePercent;
        }
    }

    /**
     * A decoded bitmap and the file it was decoded from (null when it came from memory only).
     */
    public static class PooledBitmap {
        private final Bitmap mBitmap;
        private final File mFile;

        public PooledBitmap(Bitmap bitmap, @Nullable File file) {
            mBitmap = bitmap;
            mFile = file;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        @Nullable
        public File getFile() {
            return mFile;
        }
    }
}
