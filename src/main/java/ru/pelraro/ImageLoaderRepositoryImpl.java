/*
 * Builds and hands out image loaders, one per login, each created on first request and kept in a
 * map. It also holds a default loader for shared images and a disk-backed avatar loader. Avatar
 * lookups first map the requested address to a usable system account, or else to the active login,
 * so the returned adapter may wrap another login's loader. Map access and the bulk operations are
 * synchronized on the instance, and the bulk operations walk both the per-login loaders and the
 * default loader.
 */
package ru.pelraro;

import android.accounts.Account;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.my.mail.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.bitmapfun.upgrade.AvatarLoader;
import ru.pelraro.util.bitmapfun.upgrade.AvatarLoaderAdapter;
import ru.pelraro.util.bitmapfun.upgrade.BitmapLruCache;
import ru.pelraro.util.bitmapfun.upgrade.CachedAvatarLoader;
import ru.pelraro.util.bitmapfun.upgrade.MailImageLoader;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ImageLoaderRepositoryImpl")
public class ImageLoaderRepositoryImpl extends ImageLoaderRepository{

    public static final Log LOG = Log.getLog(ImageLoaderRepositoryImpl.class);

    private final Context context;
    private final MailImageLoader defaultCache;
    private final Bitmap placeholderBitmap;
    private final Bitmap avatarBitmap;
    private final AccountManagerWrapper accountManagerWrapper;
    private final Map<String, MailImageLoader> cacheMap;
    private final CachedAvatarLoader diskCache;
    /**
     * Filled in lazily by getCommonDataManager on first use rather than in the constructor.
     */
    private CommonDataManager commonDataManager;

    public ImageLoaderRepositoryImpl(Context context) {
        LOG.d("Repo created");
        cacheMap = new HashMap<>();
        this.context = context;
        defaultCache = createDefaultCache();
        diskCache = createDiskCache();
        final Resources resources = context.getResources();
        placeholderBitmap = BitmapFactory.decodeResource(resources, R.drawable.avatar_placeholder);
        avatarBitmap = BitmapFactory.decodeResource(resources, R.drawable.avatar);
        accountManagerWrapper = MailApplication.from(this.context).getAccountManagerWrapper();
    }

    private CommonDataManager getCommonDataManager() {
        if (commonDataManager == null) {
            commonDataManager = CommonDataManager.from(context);
        }
        return commonDataManager;
    }

    @Override
    public synchronized MailImageLoader getCache(@NonNull final String loginOrAccountMail) {
        MailImageLoader mailImageLoader = cacheMap.get(loginOrAccountMail);
        if (mailImageLoader == null) {
            mailImageLoader = createCacheForLogin(loginOrAccountMail);
            cacheMap.put(loginOrAccountMail, mailImageLoader);
        }
        return mailImageLoader;
    }

    @Override
    public CachedAvatarLoader getDiskCache() {
        return diskCache;
    }

    @Override
    public AvatarLoader getCacheForLogin(String loginOrAccountMail) {
        // The loader is chosen by the resolved login while the adapter keeps the original address,
        // so an address with no usable account still gets a loader, namely the active login's.
        final MailImageLoader cacheForLogin = getCache(resolveLogin(loginOrAccountMail));
        return new AvatarLoaderAdapter(cacheForLogin, loginOrAccountMail);
    }

    /**
     * Returns the address unchanged only when it names an account of type com.my.mail that is
     * neither unauthorized nor invalid. In every other case, including an address that matches no
     * account, it falls back to the active login from CommonDataManager.
     */
    private String resolveLogin(String loginOrAccountMail) {
        // try to resolve system account
        for (Account account : accountManagerWrapper.getAccountsByType("com.my.mail")) {
            if (account.name.equals(loginOrAccountMail) && !MailboxProfile.isUnauthorized(loginOrAccountMail, accountManagerWrapper)
                    && !Authenticator.isAccountInvalid(accountManagerWrapper, account)) {
                return account.name;
            }
        }
        return getCommonDataManager().getActiveLogin();
    }

    @Override
    public MailImageLoader getDefaultCache() {
        return defaultCache;
    }


    @Override
    public synchronized MailImageLoader removeCache(String accountName) {
        // Only drops the loader from the map and returns it, or null if the key was absent. Its
        // cached data is not cleared here, and the next getCache for that key builds a fresh
        // loader.
        return cacheMap.remove(accountName);
    }

    @Override
    public synchronized void clearCaches() {
        // Clears every per-login loader and then the default loader; the disk avatar loader
        // returned by getDiskCache is not part of this.
        for (MailImageLoader imageLoader : cacheMap.values()) {
            imageLoader.clearCache();
        }
        getDefaultCache().clearCache();
    }

    @Override
    public synchronized void reloadCaches() {
        // Goes through getCache, so a profile whose loader was never requested gets one created
        // here before it is reloaded; the nested synchronized call re-enters the same lock.
        for (MailboxProfile profile : CommonDataManager.from(context).getAccounts()) {
            getCache(profile.getLogin()).reload(context, RequestArbiter.fromContext(context));
        }
        getDefaultCache().reload(context, RequestArbiter.fromContext(context));
    }

    @Override
    public synchronized long getCacheSize() {
        // Sums the default loader and every per-login loader; the disk avatar loader is not
        // counted.
        long cacheSize = defaultCache.getCacheSize();
        for (MailImageLoader imageLoader : cacheMap.values()) {
            cacheSize += imageLoader.getCacheSize();
        }
        return cacheSize;
    }

    @Override
    public synchronized void cancelAllWork() {
        LOG.i("cancelAllWork()");
        defaultCache.cancelWork();
        for (MailImageLoader imageLoader: cacheMap.values()) {
            imageLoader.cancelWork();
        }
    }


    private MailImageLoader createCacheForLogin(@NonNull String loginOrAccountMail) {
        return createCache(loginOrAccountMail, AttachFileCache.from(context).getAccountImagesDir(loginOrAccountMail));
    }

    private MailImageLoader createDefaultCache() {
        // A null login marks the loader that serves the shared images directory rather than one
        // account's directory.
        return createCache(null, AttachFileCache.from(context).getSharedImagesDir());

    }

    private MailImageLoader createCache(@Nullable String loginOrAccountMail, File cacheDir) {
        // Per-login and default loaders use the same cache parameters and differ only in directory
        // and login.
        BitmapLruCache.CacheParams cacheParams = new BitmapLruCache.CacheParams(cacheDir, 0.05f);
        MailImageLoader cache = new MailImageLoader(context, loginOrAccountMail);
        cache.setCacheParams(cacheParams, context);
        cache.setDefaultBitmap(placeholderBitmap);
        cache.setLoadingBitmap(avatarBitmap);
        return cache;
    }

    private CachedAvatarLoader createDiskCache() {
        // Uses the general attachment cache directory and no login, and gets no default or loading
        // bitmaps, unlike the loaders built by createCache.
        final File fileCacheDir = AttachFileCache.from(context).getCacheDir();
        BitmapLruCache.CacheParams cacheParams = new BitmapLruCache.CacheParams(fileCacheDir, 0.05f);
        CachedAvatarLoader cachedAvatarLoader = new CachedAvatarLoader(context, null);
        cachedAvatarLoader.setCacheParams(cacheParams, context);
        return cachedAvatarLoader;
    }


}
