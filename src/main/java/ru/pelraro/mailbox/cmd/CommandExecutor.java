/*
 * Commands are submitted through execute with a reuse policy and a priority. The other methods act
 * on the whole executor: pausing and resuming, waiting for running work to end, cancelling all of
 * it, and asking whether any remains.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Runs command code; shutdown stops it until resume.
 */
public interface CommandExecutor {

    <R> CommandCallbacks<R> execute(LikeCallbacks reusePolicy, Priority priority, Callable<R> command);

    void resume();

    void shutdown();

    void awaitTermination(long timeout, TimeUnit timeUnit) throws InterruptedException;

    void cancelAll();

    boolean hasActiveTasks();
}
