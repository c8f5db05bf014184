/*
 * A FutureTask that tells observers, each through its own executor, whether it ended with a
 * result, an error or a cancellation. mNotified, guarded by mObservers, decides each
 * subscription's path: one added before the task ends waits in the list until done() drains it,
 * and one added after is notified at once. Either way every subscription is notified once.
 */
package ru.pelraro.mailbox.cmd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Future task that tells its observers, each on its own executor, how it ended. Cancelling it
 * also cancels the command it runs.
 */
public class ObservableFutureTask<R> extends FutureTask<R> implements CommandCallbacks<R> {

    private final Callable<R> mCallable;
    private final List<Subscription<? super R>> mObservers = new ArrayList<>();
    /**
     * Set in done() under the mObservers lock; once true, observe stops adding to the list.
     */
    private boolean mNotified;

    public ObservableFutureTask(Callable<R> callable) {
        super(callable);
        mCallable = callable;
    }

    public Callable<R> getCallable() {
        return mCallable;
    }

    @Override
    public CommandCallbacks<R> observe(Executor executor, ObservableFuture.Observer<? super R> observer) {
        Subscription<? super R> subscription = new Subscription<>(executor, observer);
        boolean notifyNow;
        synchronized (mObservers) {
            notifyNow = mNotified;
            // Checked and acted on in one synchronized block, so a subscription cannot be missed
            // by a concurrent done() or notified twice.
            if (!notifyNow) {
                mObservers.add(subscription);
            }
        }
        if (notifyNow) {
            // Notified outside the lock, so an observer's executor never runs while the lock is
            // held.
            notify(subscription);
        }
        return this;
    }

    @Override
    public void cancel() {
        // Cancels with interruption, so a task that is already running is interrupted.
        cancel(true);
    }

    @Override
    public R get() throws InterruptedException, ExecutionException {
        try {
            return super.get();
        } catch (CancellationException e) {
            // Callers see CancelledException instead of the JDK's CancellationException.
            throw new CancelledException();
        }
    }

    @Override
    public R get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        try {
            return super.get(timeout, unit);
        } catch (CancellationException e) {
            throw new CancelledException();
        }
    }

    @Override
    protected void done() {
        super.done();
        // FutureTask calls done() once, after a normal end, a failure or a cancellation; only a
        // cancellation is passed on to a Cancelable callable.
        if (isCancelled() && mCallable instanceof Cancelable) {
            ((Cancelable) mCallable).cancel();
        }
        List<Subscription<? super R>> observers;
        synchronized (mObservers) {
            mNotified = true;
            // A copy is taken and the list cleared under the lock, so the observers are notified
            // outside it.
            observers = new ArrayList<>(mObservers);
            mObservers.clear();
        }
        for (Subscription<? super R> subscription : observers) {
            notify(subscription);
        }
    }

    private void notify(final Subscription<? super R> subscription) {
        subscription.executor.execute(new Runnable() {
            @Override
            public void run() {
                dispatch(subscription.observer);
            }
        });
    }

    private void dispatch(ObservableFuture.Observer<? super R> observer) {
        if (isCancelled()) {
            observer.onCancelled();
            return;
        }
        R result;
        try {
            // The task has ended, so this get returns at once; it calls super.get to skip this
            // class's exception translation.
            result = super.get();
        } catch (InterruptedException e) {
            observer.onError(e);
            return;
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // An exception thrown by the callable reaches the observer unwrapped, and an Error is
            // passed on still wrapped in the ExecutionException.
            observer.onError(cause instanceof Exception ? (Exception) cause : e);
            return;
        } catch (CancellationException e) {
            observer.onCancelled();
            return;
        }
        observer.onDone(result);
    }

    /**
     * One observer together with the executor it is notified on.
     */
    private static class Subscription<T> {
        final Executor executor;
        final ObservableFuture.Observer<T> observer;

        Subscription(Executor executor, ObservableFuture.Observer<T> observer) {
            this.executor = executor;
            this.observer = observer;
        }
    }
}
