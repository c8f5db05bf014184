/*
 * Serves resources through a delegate, but prefers strings and drawable URLs sent by the server in
 * a configuration, and loads those drawables over the network for registered observers. The
 * constructor subscribes a ConfigUpdateListener to the repository's request. It then posts an
 * ActualConfigSetter to the main thread, which applies the repository's current configuration
 * once. Each configuration fills the memcache and starts image loads for keys that have observers.
 * When a load finishes, OnImageLoadedObserver stores the drawable in mDrawables and notifies every
 * observer of that key. Keys pair the resource name with the screen size type of the current
 * Configuration.
 */
package ru.pelraro.mailbox.content.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.AbstractRepository;
import ru.pelraro.config.ConfigurationCallback;
import ru.pelraro.ConnectionQualityController;
import ru.pelraro.ImageLoaderRepository;
import ru.pelraro.mailbox.arbiter.DoneListener;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.LoadImageCommand;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.DrawableResEntry;
import ru.pelraro.mailbox.content.StringResEntry;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.bitmapfun.upgrade.ImageParameters;
import ru.pelraro.util.bitmapfun.upgrade.MailImageLoader;
import ru.pelraro.util.DelegatingResources;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "MailResources")
public class MailResources extends DelegatingResources {

    private final Log LOG = Log.getLog(MailResources.class);
    /**
     * Holds the server strings and drawable URLs, looked up by resource name and Configuration;
     * getString and getDrawableUrl read it, and configuration updates write it.
     */
    private final ResourceMemcache mMemcache;
    /**
     * Source of the application context for the locator, the image loader, the window manager and
     * the load commands.
     */
    private CommonDataManager mDataManager;
    /**
     * Used here only to evict a finished image from the loader's own cache, so the drawable is
     * kept only in mDrawables.
     */
    private final MailImageLoader mImageLoader;
    /**
     * Concurrent map, written from the loader's callback executor and read by pickDrawable from
     * callers on other threads.
     */
    private final Map<ResourceKey, BitmapDrawable> mDrawables;
    /**
     * Observers for each key. The lists are CopyOnWriteArrayList, so onDone can iterate over them
     * while other threads register or unregister.
     */
    private final Map<ResourceKey, List<DrawableLoadingObserver>> mDrawableObservers;


    /**
     * Both maps are created before the listener is subscribed and before the config setter is
     * posted, because both callbacks read mDrawableObservers. The posted setter runs on the main
     * thread no earlier than when the constructor returns.
     */
    public MailResources(CommonDataManager dataManager, Resources delegate) {
        super(delegate);
        mDataManager = dataManager;
        mMemcache = new ResourceMemcacheImpl();
        mDrawableObservers = new ConcurrentHashMap<>();
        mImageLoader = ImageLoaderRepository.from(mDataManager.getApplicationContext()).getDefaultCache();
        mDrawables = new ConcurrentHashMap<>();
        AbstractRepository repository = Locator.from(mDataManager.getApplicationContext()).locate(AbstractRepository.class);
        ConfigUpdateListener listener = new ConfigUpdateListener();
        repository.getRequest().observe(CommandExecutors.getExecutor(), listener);
        new Handler(Looper.getMainLooper()).post(new ActualConfigSetter(repository, listener));
    }

    @NonNull
    @Override
    public String getString(int id) throws NotFoundException {
        // A null from the memcache means the server sent no override, so the bundled string from
        // the delegate is used instead.
        String string = mMemcache.getString(getResourceName(id), getConfiguration());
        return string == null ? super.getString(id) : string;
    }

    @NonNull
    @Override
    public CharSequence getText(int resId) throws NotFoundException {
        // The text comes back as a plain String, so any styled spans in a bundled resource are
        // lost.
        return getString(resId);
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        CharSequence text;
        try {
            // Catches a NotFoundException from either the memcache path or the delegate and
            // returns def in its place.
            text = getText(id);
        } catch (NotFoundException e) {
            text = def;
        }
        return text;
    }

    @NonNull
    @Override
    public String getString(int resId, Object... args) throws NotFoundException {
        final String string = getString(resId);
        // Formats with the locale of the current configuration, so a pattern such as "%.1f" uses
        // that locale's decimal separator.
        return String.format(getConfiguration().locale, string, args);
    }

    public String putString(StringResEntry item) {
        return mMemcache.putString(item);
    }

    String putDrawable(DrawableResEntry item) {
        return mMemcache.putDrawable(item);
    }

    /**
     * Returns only a drawable already loaded for the current screen size type; until
     * OnImageLoadedObserver stores one, this returns null.
     */
    public BitmapDrawable pickDrawable(int resId) {
        return mDrawables.get(getKeyByResId(resId));
    }

    /**
     * Clears only the memcache; drawables already loaded into mDrawables stay.
     */
    void invalidate() {
        mMemcache.invalidate();
    }

    ResourceMemcache getMemcache() {
        return mMemcache;
    }

    /**
     * Builds the key from the resource name and the screen size type of the current Configuration.
     * ConfigUpdateListener builds its keys from each entry's converted key and screen size type,
     * and observers are found only when the two match.
     */
    private ResourceKey getKeyByResId(int id) {
        String screenSizeType = ResourceMemcacheImpl.createScreenSizeType(getConfiguration());
        final ResourceKey.ResourceConfiguration resourceConfiguration = new ResourceKey.ResourceConfiguration(screenSizeType);
        return new ResourceKey(getResourceName(id), resourceConfiguration);
    }

    private String getDrawableUrl(int id) {
        return mMemcache.getDrawable(getResourceName(id), getConfiguration());
    }

    /**
     * Uses the longer side of the default display as the size limit; a 1080x1920 display gives
     * 1920.
     */
    public void registerDrawableObserver(int resId, DrawableLoadingObserver observer) {
        registerDrawableObserver(resId, observer, getMaxSize());
    }

    /**
     * The observer is added before any load starts, so a load begun here or by a later
     * configuration update reaches it. If a drawable is already cached, the observer is called at
     * once on the caller's thread. If there is no URL yet, the observer stays registered, and a
     * later configuration that supplies the URL starts the load.
     */
    public void registerDrawableObserver(int resId, DrawableLoadingObserver observer, int maxSize) {
        final ResourceKey keyByResId = getKeyByResId(resId);
        if (mDrawableObservers.containsKey(keyByResId)) {
            mDrawableObservers.get(keyByResId).add(observer);
        } else {
            List<DrawableLoadingObserver> observers = new CopyOnWriteArrayList<>();
            observers.add(observer);
            mDrawableObservers.put(keyByResId, observers);
        }

        final String url = getDrawableUrl(resId);
        if (url != null) {
            BitmapDrawable drawable = pickDrawable(resId);
            if (drawable == null) {
                executeLoadImageCommand(mDataManager.getApplicationContext(), url, keyByResId, maxSize);
            } else {
                observer.onFinishLoading(drawable);
            }
        } else {
            LOG.w("No url for resource: " + getResourceName(resId));
        }
    }

    /**
     * An unregistered key keeps its list, even when the list is empty; ConfigUpdateListener skips
     * keys whose lists are empty.
     */
    public void unregisterDrawableObserver(int resId, DrawableLoadingObserver observer) {
        final ResourceKey keyByResId = getKeyByResId(resId);
        if (mDrawableObservers.containsKey(keyByResId)) {
            mDrawableObservers.get(keyByResId).remove(observer);
        }
    }

    /**
     * The load is wrapped in a Callable registered with ConnectionQualityController for
     * ConnectionQuality.GOOD, so that controller decides whether it runs. The image is requested
     * at maxSize by maxSize. Its result is observed on the command executor.
     */
    private void executeLoadImageCommand(final Context context, final String url, final ResourceKey key, final int maxSize) {
        Callable<Void> loadImageAction = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                LoadImageCommand.Params params = new LoadImageCommand.Params.Builder(url).setSize(maxSize, maxSize).build(context);
                new LoadImageCommand(context, params).execute(RequestArbiter.fromContext(context))
                        .observe(CommandExecutors.getExecutor(), new OnImageLoadedObserver(key, url));
                return null;
            }
        };
        new ConnectionQualityController.Builder<>(context).addAction(ConnectionQuality.GOOD, loadImageAction).build().execute();
    }

    private int getMaxSize() {
        WindowManager wm = (WindowManager) mDataManager.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return Math.max(size.x, size.y);
    }

    /**
     * The callback can arrive on the caller's thread, when the drawable is already cached, or on
     * the command executor thread after a load.
     */
    public static interface DrawableLoadingObserver {

        void onFinishLoading(BitmapDrawable drawable);

    }

    /**
     * Carries the key and URL of a single load so the result can be stored and sent out under the
     * right key.
     */
    private class OnImageLoadedObserver extends DoneListener<LoadImageCommand.Result> {

        private final ResourceKey mResKey;
        private final String mUrl;

        public OnImageLoadedObserver(ResourceKey resKey, String url) {
            mResKey = resKey;
            mUrl = url;
        }

        @Override
        public void onDone(LoadImageCommand.Result result) {
            BitmapDrawable drawable = result.getDrawable();
            // A load without a drawable changes nothing, and no observer is told.
            if (drawable != null) {
                ImageParameters params = new ImageParameters(mUrl);
                // Evicts the loader's cache entry, found by the key derived from the URL, before
                // keeping the drawable in mDrawables.
                mImageLoader.removeFromCache(params.getKey());
                mDrawables.put(mResKey, drawable);
                if (mDrawableObservers.containsKey(mResKey)) {
                    for (DrawableLoadingObserver observer : mDrawableObservers.get(mResKey)) {
                        observer.onFinishLoading(drawable);
                    }
                }
            }
        }
    }

    /**
     * Equality comes from Pair, which compares the name and the ResourceConfiguration; this is why
     * ResourceConfiguration overrides equals and hashCode.
     */
    public static class ResourceKey extends Pair<String, ResourceKey.ResourceConfiguration> {

        public ResourceKey(String name, ResourceConfiguration configuration) {
            super(name, configuration);
        }

        /**
         * Two configurations are equal when their screen size type strings are equal, as
         * TextUtils.equals treats two nulls as equal.
         */
        public static class ResourceConfiguration {
            private final String mScreenSizeType;

            public ResourceConfiguration(String screenSizeType) {
                mScreenSizeType = screenSizeType;
            }

            @Override
            public boolean equals(Object o) {
                if (!(o instanceof ResourceConfiguration)) {
                    return false;
                }
                ResourceConfiguration rhs = (ResourceConfiguration) o;
                return TextUtils.equals(mScreenSizeType, rhs.mScreenSizeType);
            }

            @Override
            public int hashCode() {
                return mScreenSizeType.hashCode();
            }
        }
    }

    /**
     * Runs on the command executor for repository updates, and once on the main thread through
     * ActualConfigSetter.
     */
    private class ConfigUpdateListener extends ConfigurationCallback {

        @Override
        public void onConfigurationUpdated(Configuration configuration) {
            Collection<StringResEntry> strings = configuration.getStrings();
            for (StringResEntry string : strings) {
                putString(string);
            }

            Collection<DrawableResEntry> drawables = configuration.getDrawables();
            // Computed once for each update and shared by every reload that the update starts.
            final int maxSize = getMaxSize();
            for (DrawableResEntry drawable : drawables) {
                putDrawable(drawable);
                final ResourceKey.ResourceConfiguration resourceConfiguration = new ResourceKey.ResourceConfiguration(drawable.getScreenSizeType());
                final ResourceKey key = new ResourceKey(ResourceMemcacheImpl.convertDrawableResId(drawable.getKey()), resourceConfiguration);
                // Reloads only images that someone is waiting for: the key must have a list and
                // the list must not be empty.
                if (mDrawableObservers.containsKey(key) && !mDrawableObservers.get(key).isEmpty()) {
                    executeLoadImageCommand(mDataManager.getApplicationContext(), drawable.getDrawableUrl(), key, maxSize);
                }
            }
        }
    }

    /**
     * Posted to the main thread by the constructor, so the configuration already in the repository
     * is applied without waiting for the next update.
     */
    private static class ActualConfigSetter implements Runnable {

        private final AbstractRepository mRepository;
        private final ConfigUpdateListener mUpdateListener;

        public ActualConfigSetter(AbstractRepository repository, ConfigUpdateListener updateListener) {
            mRepository = repository;
            mUpdateListener = updateListener;
        }

        @Override
        public void run() {
            mUpdateListener.onConfigurationUpdated(mRepository.getConfiguration());
        }
    }
}
