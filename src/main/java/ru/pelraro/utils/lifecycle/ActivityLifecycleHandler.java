/*
 * Counts activities between onActivityStarted and onActivityStopped. When the count leaves zero it
 * calls every listener's onForeground, and when it returns to zero it calls onBackground, passing
 * the activity that caused the change. Separately, it remembers the last resumed activity through
 * a weak reference and forgets it when that same activity pauses. Nothing happens until the
 * handler is registered as activity lifecycle callbacks on the Application.
 */
package ru.pelraro.utils.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the activities' lifecycle: tells listeners when the first activity starts (the app comes
 * to the foreground) and when the last one stops (the app goes to the background), and keeps the
 * resumed activity.
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks, LifecycleHandler {

    public interface AppStateListener {
        void onForeground(Activity activity);

        void onBackground(Activity activity);
    }

    /**
     * Copy-on-write, so a listener may add or remove listeners while a notification loop is
     * running.
     */
    private final List<AppStateListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Activities started but not yet stopped. For example, A starts (0 to 1, foreground), B starts
     * (2), A stops (1), and B stops (0, background).
     */
    private int mStartedCount;
    /**
     * Weak, so a finished activity can still be collected. It starts empty, so getResumedActivity
     * returns null before any resume.
     */
    private WeakReference<Activity> mResumed = new WeakReference<>(null);

    public void addListener(AppStateListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(AppStateListener listener) {
        mListeners.remove(listener);
    }

    @Nullable
    @Override
    public Activity getResumedActivity() {
        return mResumed.get();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mStartedCount++ == 0) {
            for (AppStateListener listener : mListeners) {
                listener.onForeground(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The positive check keeps the count from going below zero when a stop arrives without a
        // matching start.
        if (mStartedCount > 0 && --mStartedCount == 0) {
            for (AppStateListener listener : mListeners) {
                listener.onBackground(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mResumed = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared only if the paused activity is the one stored, so a pause from another activity
        // leaves the current one in place.
        if (mResumed.get() == activity) {
            mResumed = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
