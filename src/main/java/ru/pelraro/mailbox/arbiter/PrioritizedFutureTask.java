/*
 * ObservableFutureTask that carries a Priority, MEDIUM by default, and can tell one listener when
 * the priority changes.
 */
package ru.pelraro.mailbox.arbiter;

import java.util.concurrent.Callable;

import ru.pelraro.mailbox.cmd.ObservableFutureTask;
import ru.pelraro.mailbox.cmd.Priority;
import ru.pelraro.util.PriorityRunnable;
import ru.pelraro.utils.datastructures.PriorityUpdateListener;

public class PrioritizedFutureTask<R> extends ObservableFutureTask<R> implements PriorityRunnable {

    private Priority mPriority = Priority.MEDIUM;
    private PriorityUpdateListener<Priority, PriorityRunnable> mListener;

    public PrioritizedFutureTask(Callable<R> callable) {
        super(callable);
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }

    @Override
    public void setPriority(Priority priority) {
        // Changes the priority without telling the listener, unlike update.
        this.mPriority = priority;
    }

    /**
     * Passes the old priority along with the task, so the listener gets the previous value and,
     * through the task, the new one.
     */
    public void update(Priority priority) {
        Priority oldPriority = mPriority;
        this.mPriority = priority;
        if (mListener != null) {
            mListener.onPriorityChanged(oldPriority, this);
        }
    }

    @Override
    public void setPriorityUpdateListener(PriorityUpdateListener<Priority, PriorityRunnable> listener) {
        this.mListener = listener;
    }

    @Override
    public void removePriorityUpdateListener(PriorityUpdateListener<Priority, PriorityRunnable> listener) {
        // Clears only when the given listener equals the current one, so removing a stale listener
        // leaves a newer one in place.
        if (mListener != null && mListener.equals(listener)) {
            mListener = null;
        }
    }
}
