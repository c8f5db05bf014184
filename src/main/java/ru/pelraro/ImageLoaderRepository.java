/*
 * Declares the image cache operations the app reaches through the service locator: per-login
 * loaders, a shared default loader and a disk-backed avatar loader, plus bulk clear, reload, size
 * and cancel operations. from returns whichever implementation the Locator holds for this type.
 */
package ru.pelraro;

import android.content.Context;

import ru.pelraro.util.bitmapfun.upgrade.AvatarLoader;
import ru.pelraro.util.bitmapfun.upgrade.CachedAvatarLoader;
import ru.pelraro.util.bitmapfun.upgrade.MailImageLoader;
import ru.pelraro.utils.Locator;

public abstract class ImageLoaderRepository {

    public static ImageLoaderRepository from(Context context) {
        return Locator.from(context).locate(ImageLoaderRepository.class);
    }


    public abstract MailImageLoader getCache(String loginOrAccountMail);

    public abstract CachedAvatarLoader getDiskCache();

    public abstract MailImageLoader getDefaultCache();

    public abstract AvatarLoader getCacheForLogin(String loginOrAccountMail);

    public abstract MailImageLoader removeCache(String accountName);

    public abstract void clearCaches();

    public abstract void reloadCaches();

    public abstract long getCacheSize();

    public abstract void cancelAllWork();
}
