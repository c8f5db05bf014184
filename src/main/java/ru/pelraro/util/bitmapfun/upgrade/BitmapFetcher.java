/*
 * Serves image requests in three tiers: the memory cache by key, then a file in the cache's disk
 * directory, then the subclass's loadFromWeb. A web result is saved to disk as PNG, and every
 * loaded drawable goes into the memory cache. loadBitmap shows a memory hit at once. Otherwise it
 * tags a LoadTask on the target's view, shows a placeholder AsyncDrawable and runs loadSync on a
 * shared pool. The finished task posts back to the main thread and delivers only if it is still
 * the view's current task. Without setCacheParams there is no memory or disk tier, so every load
 * goes to loadFromWeb.
 */
package ru.pelraro.util.bitmapfun.upgrade;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.my.mail.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import ru.pelraro.filemanager.cache.CachedBitmapDrawable;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.bitmapfun.upgrade.BitmapLruCache.PooledBitmap;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.StreamUtils;

/**
 * Loads images off the main thread into targets, through a memory cache and a disk directory
 * (files named by the parameters' key); what is in neither comes from {@link #loadFromWeb}.
 * A view shows one load at a time: a new load into it cancels the one it had.
 */
@LogConfig(logLevel = Level.D, logTag = "BitmapFetcher")
public abstract class BitmapFetcher {
    private static final Log LOG = Log.getLog(BitmapFetcher.class);
    /**
     * One pool of three threads is shared by every fetcher in the process, so at most three loads
     * run at once across all of them.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    protected final Resources resources;
    protected Bitmap defaultBitmap;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Tasks that were started and not yet delivered, for cancelWork. Weak keys let a task that is
     * no longer referenced drop out. Guarded by synchronizing on the set itself.
     */
    private final Set<LoadTask> mRunning = Collections.newSetFromMap(new WeakHashMap<LoadTask, Boolean>());
    private BitmapLruCache mMemoryCache;

    public BitmapFetcher(Context context) {
        resources = context.getResources();
    }

    public Resources getResources() {
        return resources;
    }

    public void setDefaultBitmap(Bitmap bitmap) {
        defaultBitmap = bitmap;
    }

    public void setCacheParams(BitmapLruCache.CacheParams params, Context context) {
        // Replaces any earlier memory cache; entries it removes are passed to onEntryRemoved.
        mMemoryCache = new BitmapLruCache(params, new BitmapLruCache.EntryListener() {
            @Override
            public void onEntryRemoved(PooledBitmap value) {
                BitmapFetcher.this.onEntryRemoved(value);
            }
        });
    }

    public BitmapLruCache getMemoryCache() {
        return mMemoryCache;
    }

    /**
     * An entry left the memory cache: a file it was decoded from that is not in the disk
     * directory (a download's temporary file) is deleted.
     */
    protected void onEntryRemoved(PooledBitmap value) {
        File file = value.getFile();
        File diskDir = mMemoryCache != null ? mMemoryCache.getDiskCacheDir() : null;
        // A file whose parent is the disk directory is kept, since it is the disk copy for later
        // loads. Any other file is deleted, and so is every file when there is no disk directory.
        if (file != null && (diskDir == null || !diskDir.equals(file.getParentFile())) && !file.delete()) {
            LOG.d("Cannot delete " + file);
        }
    }

    @Nullable
    protected abstract PooledBitmap loadFromWeb(ImageParameters params, int width, int height, Context context, AvatarDownloader downloader);

    public void loadWithCache(ImageParameters params, ImageViewTarget target, int width, int height, Context context) {
        loadBitmap(params, target, width, height, null, context);
    }

    public void loadBitmap(ImageParameters params, ImageTarget target, int width, int height, @Nullable AvatarDownloader downloader, Context context) {
        // With no parameters or URL, the target shows the error and no task is made.
        if (params == null || params.getUrl() == null) {
            target.showError();
            return;
        }
        BitmapDrawable cached = mMemoryCache != null ? mMemoryCache.getDrawable(params.getKey()) : null;
        ImageView view = target.getImageView();
        // A memory hit cancels any load still pending for the view, so a late result cannot
        // replace the cached image.
        if (cached instanceof CachedBitmapDrawable) {
            if (view != null) {
                cancelTask(view);
            }
            loadCachedAvatar(params, target, (CachedBitmapDrawable) cached);
            return;
        }
        if (view != null) {
            LoadTask current = (LoadTask) view.getTag(R.id.image_load_task);
            // A live task for equal parameters is left running, so binding the same image again
            // does not restart the load.
            if (current != null && current.mParams.equals(params) && !current.isCancelled()) {
                return;
            }
            cancelTask(view);
        }
        LoadTask task = createTask(params, target, context, downloader, width, height);
        if (view != null) {
            // The tag ties the view to its current task; the task's result checks it to tell
            // whether it is still wanted.
            view.setTag(R.id.image_load_task, task);
        }
        // The placeholder holds the task, so code that has only the drawable can reach the task.
        target.showDrawable(new AsyncDrawable(resources, target.getPlaceholder(), task));
        task.start();
    }

    private static void cancelTask(ImageView view) {
        LoadTask task = (LoadTask) view.getTag(R.id.image_load_task);
        if (task != null) {
            // Clearing the tag after cancelling means the next load into the view starts afresh.
            task.cancel();
            view.setTag(R.id.image_load_task, null);
        }
    }

    /**
     * Shows an image that was in the memory cache.
     */
    protected void loadCachedAvatar(ImageParameters params, ImageTarget target, CachedBitmapDrawable drawable) {
        target.onBitmapReady(drawable);
    }

    public LoadTask createTask(ImageParameters params, ImageTarget target, Context context, AvatarDownloader downloader, int width, int height) {
        return new LoadTask(params, target, context, downloader, width, height);
    }

    /**
     * Loads on the calling thread; null when the image cannot be had.
     */
    @Nullable
    public BitmapDrawable loadDrawable(ImageParameters params, int width, int height, AvatarDownloader downloader, Context context) {
        // Reads disk and network on the calling thread.
        return loadSync(params, width, height, downloader, context);
    }

    @Nullable
    private CachedBitmapDrawable loadSync(ImageParameters params, int width, int height, @Nullable AvatarDownloader downloader, Context context) {
        if (mMemoryCache != null) {
            BitmapDrawable cached = mMemoryCache.getDrawable(params.getKey());
            // Only a CachedBitmapDrawable counts as a hit; any other drawable under the key is
            // treated as a miss and loaded again.
            if (cached instanceof CachedBitmapDrawable) {
                return (CachedBitmapDrawable) cached;
            }
        }
        // Disk comes before the web; the disk file is decoded scaled to the requested size.
        PooledBitmap pooled = loadFromDisk(params, width, height);
        if (pooled == null) {
            pooled = loadFromWeb(params, width, height, context, downloader);
            if (pooled != null) {
                // Only web results are saved, since a disk hit is already on disk.
                saveToDisk(params, pooled.getBitmap());
            }
        }
        // A wrapper with no bitmap counts as a failure, the same as null.
        if (pooled == null || pooled.getBitmap() == null) {
            return null;
        }
        CachedBitmapDrawable drawable = new CachedBitmapDrawable(resources, pooled.getBitmap(), pooled);
        if (mMemoryCache != null) {
            // Stored under the key, so the next request for it hits memory.
            mMemoryCache.putDrawable(params.getKey(), drawable);
        }
        return drawable;
    }

    @Nullable
    private File getDiskFile(ImageParameters params) {
        File dir = mMemoryCache != null ? mMemoryCache.getDiskCacheDir() : null;
        // Null when no cache is set or it has no disk directory, which turns off disk reads and
        // writes.
        return dir == null ? null : new File(dir, params.getKey());
    }

    @Nullable
    private PooledBitmap loadFromDisk(ImageParameters params, int width, int height) {
        File file = getDiskFile(params);
        // A zero-length file is treated as missing, so it is not decoded and the image is fetched
        // again.
        if (file == null || !file.isFile() || file.length() == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the bounds, filling outWidth and outHeight without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // A non-positive size, or a width of Integer.MAX_VALUE, leaves inSampleSize at its
        // default, so the image is decoded at full size.
        if (width > 0 && height > 0 && width != Integer.MAX_VALUE) {
            options.inSampleSize = ImageResizer.calculateInSampleSize(options, width, height);
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // The wrapper keeps the file, so when the entry leaves memory, onEntryRemoved sees it is
        // in the disk directory and keeps it.
        return bitmap == null ? null : new PooledBitmap(bitmap, file);
    }

    private void saveToDisk(ImageParameters params, Bitmap bitmap) {
        File file = getDiskFile(params);
        // An existing file is never overwritten. A missing bitmap or disk directory skips saving.
        if (file == null || bitmap == null || file.isFile()) {
            return;
        }
        File dir = file.getParentFile();
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return;
        }
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            // PNG is lossless and ignores the quality value. The disk copy holds the decoded,
            // possibly scaled bitmap, not the original bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        } catch (IOException e) {
            LOG.w("Cannot store " + file, e);
        } finally {
            StreamUtils.closeQuietly(output);
        }
    }

    public void removeFromCache(String key) {
        if (mMemoryCache != null) {
            // Removes both the memory entry and the disk file for the key; with no cache set,
            // nothing is removed.
            mMemoryCache.remove(key);
            File dir = mMemoryCache.getDiskCacheDir();
            if (dir != null) {
                new File(dir, key).delete();
            }
        }
    }

    /**
     * Empties the memory cache and deletes the files of the disk directory.
     */
    public void clearCache() {
        if (mMemoryCache != null) {
            mMemoryCache.clearMemory();
            // Only plain files are deleted; subdirectories stay.
            File[] files = mMemoryCache.getDiskCacheDir() != null ? mMemoryCache.getDiskCacheDir().listFiles() : null;
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * A command that runs {@link #clearCache()} on the cache I/O pool.
     */
    public Command<Void, CommandStatus<?>> createClearCommand(Context context) {
        return new Command<Void, CommandStatus<?>>(null) {
            @Override
            protected CommandStatus<?> onExecute(CommandContext commandContext) {
                clearCache();
                return new CommandStatus.OK<>();
            }

            @Override
            protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
                // The executor is looked up by the name CACHE_IO in the command context.
                return commandContext.getSingleCommandExecutor("CACHE_IO");
            }
        };
    }

    /**
     * Drops the images held in memory, so they are read again from disk or the network.
     */
    public void reload(Context context, RequestArbiter arbiter) {
        if (mMemoryCache != null) {
            // Files on disk stay, so later loads decode them again without the network.
            mMemoryCache.clearMemory();
        }
    }

    /**
     * The bytes the disk directory takes.
     */
    public long getCacheSize() {
        long size = 0;
        // Sums only the top level of the directory. It gives 0 when there is no cache, no
        // directory, or the directory cannot be listed.
        File[] files = mMemoryCache != null && mMemoryCache.getDiskCacheDir() != null ? mMemoryCache.getDiskCacheDir().listFiles() : null;
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }

    public void cancelWork() {
        // Cancels every tracked task and forgets them all. Loads already running still finish, but
        // do not deliver, because the posted step checks the cancelled flag.
        synchronized (mRunning) {
            for (LoadTask task : mRunning) {
                task.cancel();
            }
            mRunning.clear();
        }
    }

    /**
     * The placeholder drawable that stands for a load in progress.
     */
    public static class AsyncDrawable extends BitmapDrawable {
        private final LoadTask mTask;

        public AsyncDrawable(Resources resources, @Nullable Bitmap bitmap, LoadTask task) {
            super(resources, bitmap);
            mTask = task;
        }

        public LoadTask getBitmapWorkerTask() {
            return mTask;
        }
    }

    /**
     * What a finished load gives to its result.
     */
    public static class TaskInfo {
        private final ImageParameters mParams;
        private final Context mContext;
        private final CachedBitmapDrawable mDrawable;

        TaskInfo(ImageParameters params, Context context, @Nullable CachedBitmapDrawable drawable) {
            mParams = params;
            mContext = context;
            mDrawable = drawable;
        }
    }

    /**
     * Delivers a finished load to its target on the main thread.
     */
    public abstract static class ResultTask {
        protected final TaskInfo mInfo;

        protected ResultTask(TaskInfo info) {
            mInfo = info;
        }

        protected abstract void deliver(ImageTarget target);
    }

    /**
     * One load of one image into one target.
     */
    public class LoadTask implements Runnable {
        private final ImageParameters mParams;
        private final ImageTarget mTarget;
        private final Context mContext;
        private final AvatarDownloader mDownloader;
        private final int mWidth;
        private final int mHeight;
        /**
         * Written by cancel and read both by run on a pool thread and by the posted delivery,
         * hence volatile.
         */
        private volatile boolean mCancelled;
        private Future<?> mFuture;

        public LoadTask(ImageParameters params, ImageTarget target, Context context, AvatarDownloader downloader, int width, int height) {
            mParams = params;
            mTarget = target;
            // The application context is kept so a pending task does not hold on to an activity.
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            mDownloader = downloader;
            mWidth = width;
            mHeight = height;
        }

        void start() {
            synchronized (mRunning) {
                // Registered before submission, so cancelWork can reach the task even before it
                // runs.
                mRunning.add(this);
            }
            mFuture = EXECUTOR.submit(this);
        }

        public boolean isCancelled() {
            return mCancelled;
        }

        public void cancel() {
            mCancelled = true;
            if (mFuture != null) {
                // Passing false lets a load already running finish instead of interrupting it. A
                // task still queued never runs, so nothing is posted for it.
                mFuture.cancel(false);
            }
        }

        @Override
        public void run() {
            CachedBitmapDrawable drawable = null;
            // A task cancelled before it ran skips loading but still posts, which removes it from
            // mRunning.
            if (!mCancelled) {
                try {
                    drawable = loadSync(mParams, mWidth, mHeight, mDownloader, mContext);
                } catch (RuntimeException | OutOfMemoryError e) {
                    LOG.e("Cannot load " + mParams, e);
                }
            }
            // createResultTask runs on the pool thread; only deliver runs on the main thread.
            final ResultTask result = createResultTask(new TaskInfo(mParams, mContext, drawable));
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mRunning) {
                        // Removed here on the main thread, whatever the outcome.
                        mRunning.remove(LoadTask.this);
                    }
                    ImageView view = mTarget.getImageView();
                    // The result is dropped when the task was cancelled, or when the view has
                    // since been given another task, so a slow load cannot overwrite a newer one
                    // in the same view.
                    if (mCancelled || (view != null && view.getTag(R.id.image_load_task) != LoadTask.this)) {
                        return;
                    }
                    if (view != null) {
                        // Clearing the tag marks the view as having no pending load. Without it, a
                        // later equal request would match this finished task and be skipped.
                        view.setTag(R.id.image_load_task, null);
                    }
                    result.deliver(mTarget);
                }
            });
        }

        /**
         * Subclasses override this to change how a finished load is delivered; the default is
         * LoadResult.
         */
        protected ResultTask createResultTask(TaskInfo info) {
            return new LoadResult(info);
        }

        /**
         * Gives the target the loaded image, or the error when there is none.
         */
        public class LoadResult extends ResultTask {

            public LoadResult(TaskInfo info) {
                super(info);
            }

            protected ImageParameters getParams() {
                return mInfo.mParams;
            }

            protected Context getContext() {
                return mInfo.mContext;
            }

            @Nullable
            protected CachedBitmapDrawable getLoadedDrawable() {
                return mInfo.mDrawable;
            }

            @Nullable
            protected CachedBitmapDrawable getDrawable() {
                // Subclasses may override getDrawable to change what is shown, while
                // getLoadedDrawable still gives what the load produced.
                return getLoadedDrawable();
            }

            @Override
            protected void deliver(ImageTarget target) {
                CachedBitmapDrawable drawable = getDrawable();
                if (drawable != null) {
                    target.onBitmapReady(drawable);
                } else {
                    target.showError();
                }
            }
        }
    }
}
