/*
 * MailImageLoader variant whose loads go through CacheImageDownloader and whose results carry the
 * source image's pixel dimensions. Load tasks are CacheLoadTask; its result wraps each loaded
 * drawable in a ScaledBitmapDrawable sized from the cached file's bounds. Those bounds are read
 * once per key and kept in sizeCache, which loadCachedAvatar also uses for memory-cache hits.
 * getCachedDrawable is a synchronous path: it decodes the cached file, downloading it first if
 * absent. It stores the full decode in the memory cache under a key made by keyFor.
 */
package ru.pelraro.util.bitmapfun.upgrade;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.AttachFileCache;
import ru.pelraro.filemanager.cache.CachedBitmapDrawable;

public class CachedAvatarLoader extends MailImageLoader {

    /**
     * Keyed by ImageParameters.getKey(). Entries are added only after a non-empty cached file was
     * measured, and nothing here removes them.
     */
    private final ConcurrentHashMap<String, Point> sizeCache = new ConcurrentHashMap<>();
    private final CacheImageDownloader cacheDownloader = new CacheImageDownloader();

    public CachedAvatarLoader(Context context, String account) {
        super(context, account);
    }

    @Override
    public BitmapFetcher.LoadTask createTask(ImageParameters params, ImageTarget target, Context context, AvatarDownloader downloader, int width, int height) {
        return new CacheLoadTask(params, target, context, downloader, width, height);
    }

    /**
     * Empty override: evicted pooled bitmaps get no handling, and the base class implementation
     * does not run.
     */
    @Override
    protected void onEntryRemoved(@NonNull BitmapLruCache.PooledBitmap value) {

    }

    @Override
    public void loadWithCache(ImageParameters params, ImageViewTarget target, int width, int height, Context context) {
        // Always routes through cacheDownloader, so an existing cache file is used before any
        // download.
        super.loadBitmap(params, target, width, height, cacheDownloader, context);
    }

    @Override
    protected void loadCachedAvatar(ImageParameters params, ImageTarget target, CachedBitmapDrawable drawable) {
        // The size is null when no file has been measured yet for this key.
        super.loadCachedAvatar(params, target, new ScaledBitmapDrawable(getResources(), drawable, sizeCache.get(params.getKey())));
    }

    public File getCacheFile(Context context, ImageParameters parameters) {
        File parent = AttachFileCache.from(context).getCacheDir();
        return new File(parent, parameters.getKey());
    }

    public BitmapDrawable getCachedDrawable(Context context, ImageParameters params) {
        File file = getCacheFile(context, params);
        BitmapDrawable bitmapDrawable;
        if (file.exists()) {
            bitmapDrawable = decodeToDrawable(context, params, file);
        } else {
            // With no cached file, the download runs with Integer.MAX_VALUE bounds, meaning no
            // target size, and must return before this method does. The result is null when the
            // download fails or leaves no file.
            AvatarDownloader.DownloadResult downloadResult = cacheDownloader.downloadToStream(params, context, Integer.MAX_VALUE, Integer.MAX_VALUE);
            bitmapDrawable = downloadResult.isSuccess() && downloadResult.getFile() != null && downloadResult.getFile().exists() ? decodeToDrawable(context, params, downloadResult.getFile()) : null;
        }
        return bitmapDrawable;
    }

    @NonNull
    private BitmapDrawable decodeToDrawable(Context context, ImageParameters params, File file) {
        // Decodes at full resolution. BitmapFactory returns null for an unreadable file, and that
        // null bitmap is still wrapped and cached.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), null);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        getMemoryCache().putDrawable(keyFor(params), bitmapDrawable);
        return bitmapDrawable;
    }

    public BitmapDrawable getDrawableFromMemory(ImageParameters params) {
        return getMemoryCache().getDrawable(keyFor(params));
    }

    // memory cache key of a fully decoded file
    private String keyFor(ImageParameters params) {
        // Appends the key's hash times 31 as decimal text. For example, key "a" has hash 97, and
        // 97 times 31 is 3007, giving "a3007". Int overflow can make the number negative.
        return params.getKey() + params.getKey().hashCode() * 31;
    }

    private class CacheLoadTask extends BitmapFetcher.LoadTask {

        public CacheLoadTask(ImageParameters imageParameters, ImageTarget target, Context context, AvatarDownloader avatarDownloader, int width, int height) {
            super(imageParameters, target, context, avatarDownloader, width, height);
        }

        @Override
        protected BitmapFetcher.ResultTask createResultTask(BitmapFetcher.TaskInfo info) {
            return new CacheLoadResult(info);
        }

        private class CacheLoadResult extends BitmapFetcher.LoadTask.LoadResult {
            public CacheLoadResult(BitmapFetcher.TaskInfo taskInfo) {
                super(taskInfo);
            }

            @Override
            protected CachedBitmapDrawable getDrawable() {
                return getDrawableWithSize();
            }

            protected ScaledBitmapDrawable getDrawableWithSize() {
                CachedBitmapDrawable drawable = getLoadedDrawable();
                ScaledBitmapDrawable scaledDrawable = null;
                // No loaded drawable gives a null result.
                if (drawable != null) {
                    Point size = getImageSize();
                    scaledDrawable = new ScaledBitmapDrawable(CachedAvatarLoader.this.getResources(), drawable, size);
                }
                return scaledDrawable;
            }

            // reads the image bounds from the cached file once and remembers them
            private Point getImageSize() {
                Point size = sizeCache.get(getParams().getKey());
                // A missing or empty file yields a fresh (0, 0) point that is not cached, so a
                // later call measures again.
                if (size == null) {
                    size = new Point();
                    File file = CachedAvatarLoader.this.getCacheFile(getContext(), getParams());
                    if (file.exists() && file.length() > 0) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A bounds-only decode fills outWidth and outHeight without allocating
                        // pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        size.set(options.outWidth, options.outHeight);
                        sizeCache.put(getParams().getKey(), size);
                    }

                }
                return size;
            }

        }
    }

    public static class ScaledBitmapDrawable extends CachedBitmapDrawable {

        /**
         * Dimensions read from the cached file; null or (0, 0) when it was not measured.
         */
        private final Point size;

        public ScaledBitmapDrawable(Resources resources, CachedBitmapDrawable drawable, Point size) {
            // Takes the bitmap and source from the given drawable and adds only the size.
            super(resources, drawable.getBitmap(), drawable.getSource());
            this.size = size;
        }

        public Point getSize() {
            return size;
        }
    }
}
