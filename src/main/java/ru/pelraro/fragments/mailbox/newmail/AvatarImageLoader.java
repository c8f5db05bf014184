/*
 * Loads avatar images into ImageViews through the CachedAvatarLoader returned by the image loader
 * repository's getDiskCache(), and answers drawable lookups by key or URL from that same loader.
 * Every load and lookup runs against the application context captured at construction.
 */
package ru.pelraro.fragments.mailbox.newmail;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.my.mail.R;

import ru.pelraro.ImageLoaderRepository;
import ru.pelraro.filemanager.loader.LoadedImage;
import ru.pelraro.util.bitmapfun.upgrade.CachedAvatarLoader;
import ru.pelraro.util.bitmapfun.upgrade.ImageParameters;
import ru.pelraro.util.bitmapfun.upgrade.ImageViewTarget;

class AvatarImageLoader implements github.ankushsachdeva.emojicon.c {

    private final CachedAvatarLoader imageLoader;
    private final Context appContext;

    AvatarImageLoader(Context context) {
        this.imageLoader = ImageLoaderRepository.from(context).getDiskCache();
        // The application context, not the passed one, is kept and used for every load and lookup.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void a(int width, int height, String url, ImageView imageView, @Nullable final github.ankushsachdeva.emojicon.c.a callback) {
        ImageViewTarget target = new ImageViewTarget(imageView) {
            @Override
            public void onImageLoaded(LoadedImage result) {
                // Only ScaledBitmapDrawable results report their size to the optional callback;
                // other result types skip the callback but are still handed to the base target.
                if (callback != null && result instanceof CachedAvatarLoader.ScaledBitmapDrawable) {
                    callback.a(((CachedAvatarLoader.ScaledBitmapDrawable) result).getSize());
                }
                super.onImageLoaded(result);
            }
        };
        // The placeholder is set before the load starts, so the view shows it until the image
        // arrives.
        target.setPlaceholder(R.drawable.avatar_placeholder);
        imageLoader.loadWithCache(new ImageParameters(url), target, width, height, appContext);
    }

    @Nullable
    @Override
    public BitmapDrawable a(String key) {
        // Unlike b, this lookup passes the context to getCachedDrawable, while b only consults the
        // loader's in-memory drawables.
        return imageLoader.getCachedDrawable(appContext, new ImageParameters(key));
    }

    @Override
    public BitmapDrawable b(String url) {
        return imageLoader.getDrawableFromMemory(new ImageParameters(url));
    }
}
