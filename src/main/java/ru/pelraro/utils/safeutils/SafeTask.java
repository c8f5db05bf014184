/*
 * Template for work that may throw. Subclasses implement runInBackground, and execute calls it
 * with the object given at construction.
 */
package ru.pelraro.utils.safeutils;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Runs work on the caller's (background) thread and gives the default value when it fails.
 *
 * @param <R> result
 * @param <C> the object the work runs on
 */
@LogConfig(logLevel = Level.D, logTag = "SafeTask")
public abstract class SafeTask<R, C> {
    private static final Log LOG = Log.getLog(SafeTask.class);

    private final C mSafe;
    private R mDefault;

    public SafeTask(C safe) {
        mSafe = safe;
    }

    protected abstract R runInBackground(C safe);

    public SafeTask<R, C> withDefault(R value) {
        mDefault = value;
        return this;
    }

    /**
     * Runs on the calling thread. A RuntimeException is logged and yields the default, which is
     * null unless withDefault was set.
     */
    public R execute() {
        try {
            return runInBackground(mSafe);
        } catch (RuntimeException e) {
            LOG.e("Task failed", e);
            return mDefault;
        }
    }
}
