/*
 * Wraps a ready value behind CommandCallbacks, so callers can handle it like a submitted command
 * without any executor running.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * A result that is already there, served through the same interface as a running command.
 */
public class CompletedFuture<R> implements CommandCallbacks<R> {

    private final R mResult;

    public CompletedFuture(R result) {
        mResult = result;
    }

    @Override
    public CommandCallbacks<R> observe(Executor executor, final ObservableFuture.Observer<? super R> observer) {
        // Each observe call delivers onDone once, through the given executor rather than by
        // calling the observer directly.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                observer.onDone(mResult);
            }
        });
        return this;
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Nothing can be cancelled: both cancel forms do nothing and isCancelled stays false.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public R get() {
        // Never blocks; the timeout form ignores its arguments and returns the same value.
        return mResult;
    }

    @Override
    public R get(long timeout, TimeUnit unit) {
        return mResult;
    }
}
