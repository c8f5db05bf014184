/*
 * Implements CommandExecutor without a pool: the reuse policy and priority are ignored, and the
 * lifecycle methods do nothing.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Runs the code at once on the calling thread; used where the caller already is a pool thread
 * that must not wait on its own pool.
 */
public class CommandStatusChecker implements CommandExecutor {

    @Override
    public <R> CommandCallbacks<R> execute(LikeCallbacks reusePolicy, Priority priority, Callable<R> command) {
        ObservableFutureTask<R> task = new ObservableFutureTask<>(command);
        // The task has finished before execute returns, so the caller gets a completed task back.
        task.run();
        return task;
    }

    @Override
    public void resume() {
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void awaitTermination(long timeout, TimeUnit timeUnit) {
    }

    @Override
    public void cancelAll() {
    }

    @Override
    public boolean hasActiveTasks() {
        // Nothing is ever queued, so there is never an active task to report.
        return false;
    }
}
