/*
 * Static holders for two observer executors. One is a single daemon thread named CommandCallbacks;
 * the other posts to a main-looper Handler created on first use. The four default accessors all
 * return the main-thread executor.
 */
package ru.pelraro.mailbox.cmd;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Executors that command observers are told on: the main thread, or one background thread kept
 * for callbacks. The default is the main thread, since most observers touch the screen.
 */
public final class CommandExecutors {

    private static final ExecutorService CALLBACK_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r, "CommandCallbacks");
            // A daemon thread, so the idle callback thread never keeps the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    private static final Executor MAIN_THREAD = new Executor() {
        private Handler mHandler;

        @Override
        public synchronized void execute(Runnable command) {
            // Created on the first post rather than at class load; the method is synchronized so
            // concurrent first posts build a single Handler.
            if (mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
            // post only queues the runnable; it runs later on the main thread, even when execute
            // is called from the main thread itself.
            mHandler.post(command);
        }
    };

    private CommandExecutors() {
    }

    public static Executor mainThread() {
        return MAIN_THREAD;
    }

    public static Executor callbackExecutor() {
        return CALLBACK_EXECUTOR;
    }

    public static Executor defaultExecutor() {
        return MAIN_THREAD;
    }

    /**
     * getDefault, getExecutor and getDefaultExecutor all delegate to defaultExecutor and change
     * with it.
     */
    public static Executor getDefault() {
        return defaultExecutor();
    }

    public static Executor getExecutor() {
        return defaultExecutor();
    }

    public static Executor getDefaultExecutor() {
        return defaultExecutor();
    }
}
