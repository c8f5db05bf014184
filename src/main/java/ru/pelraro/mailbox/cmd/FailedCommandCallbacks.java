/*
 * Reports failure in both ways callers read a command. Observers get onError, and get throws. Each
 * time a fresh IllegalStateException carrying the stored message is used.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Stands for a command that could not be run at all, for example on a disabled executor.
 */
public class FailedCommandCallbacks<R> implements CommandCallbacks<R> {

    private final String mMessage;

    public FailedCommandCallbacks(String message) {
        mMessage = message;
    }

    @Override
    public CommandCallbacks<R> observe(Executor executor, final ObservableFuture.Observer<? super R> observer) {
        // Dispatched through the executor like a real completion, so the observer runs on the
        // thread it asked for.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                observer.onError(new IllegalStateException(mMessage));
            }
        });
        return this;
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Nothing runs, so cancel does nothing and isCancelled stays false.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        // isDone is true from the start, as there is nothing left to wait for.
        return true;
    }

    @Override
    public R get() throws ExecutionException {
        // The IllegalStateException is the cause of the ExecutionException, in the form a future
        // uses for a task that threw.
        throw new ExecutionException(new IllegalStateException(mMessage));
    }

    @Override
    public R get(long timeout, TimeUnit unit) throws ExecutionException {
        // The timeout is ignored, since get never waits.
        return get();
    }
}
