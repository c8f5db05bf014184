/*
 * Future for one command that carries the command, its start and finish times, and an optional
 * CacheController told when the command starts and finishes. MeasuredThreadPoolExecutor stamps the
 * times around execution; onFinished is reported from done or from get, whichever comes first, and
 * only once.
 */
package ru.pelraro.mailbox.arbiter;

import android.support.annotation.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import ru.pelraro.mailbox.cmd.CacheController;
import ru.pelraro.mailbox.cmd.Command;

public class ControllableFutureTask<R> extends PrioritizedFutureTask<R> {

    /**
     * Atomic so that clearing it in notifyFinished hands the controller to exactly one caller.
     */
    private final AtomicReference<CacheController> mCacheControllerRef;
    private final Command<?, R> mCommand;
    /**
     * Both times stay 0 until the pool stamps them; plain fields written on the worker thread.
     */
    private long mStartTime = 0;
    private long mFinishTime = 0;
    private final CacheController.Api mApi;

    public ControllableFutureTask(Callable<R> callable, Command<?, R> command,
                                  @Nullable CacheController cacheController,
                                  CacheController.Api api) {
        super(callable);
        mCommand = command;
        mApi = api;
        mCacheControllerRef = new AtomicReference<>(cacheController);
    }

    /**
     * get also reports completion, in case a caller reads the result before done has run; a get
     * interrupted while the task still runs reports nothing.
     */
    @Override
    public R get() throws InterruptedException, ExecutionException {
        try {
            return super.get();
        } finally {
            if (isDone()) {
                notifyFinished();
            }
        }
    }

    @Override
    protected void done() {
        super.done();
        notifyFinished();
    }

    /**
     * Package-private: only the pool classes in this package stamp the times.
     */
    void setStartTime(long time) {
        mStartTime = time;
    }

    void setFinishTime(long time) {
        mFinishTime = time;
    }

    public Command<?, R> getCommand() {
        return mCommand;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getFinishTime() {
        return mFinishTime;
    }

    public void notifyStarted() {
        CacheController cacheController = mCacheControllerRef.get();
        // Null when no controller was given or notifyFinished already ran, so a start after the
        // finish is not reported.
        if (cacheController != null) {
            cacheController.onStarted(mCommand, this);
        }
    }

    private void notifyFinished() {
        // getAndSet(null) makes this one-shot: done and get may both call it, even at the same
        // moment, but only the first sees the controller; e.g. done runs and clears it, and a
        // later get finds null and reports nothing.
        CacheController cacheController = mCacheControllerRef.getAndSet(null);
        if (cacheController != null) {
            cacheController.onFinished(mCommand, this, mApi);
        }
    }
}
