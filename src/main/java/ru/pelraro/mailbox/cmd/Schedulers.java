/*
 * Names the two executors that observers are notified on.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Executor;

/**
 * Where observers of background jobs and of screens are told.
 */
public final class Schedulers {

    private Schedulers() {
    }

    /**
     * Executor for callbacks of background jobs.
     */
    public static Executor callbackScheduler() {
        return CommandExecutors.callbackExecutor();
    }

    /**
     * Executor that runs callbacks on the main thread.
     */
    public static Executor mainThread() {
        return CommandExecutors.mainThread();
    }
}
