/*
 * Recycles work units that each pair a subclass-made DTO with a Runnable. Callers fill a DTO taken
 * from obtain, then call schedule on its Schedulable so that handle runs on the executor. After
 * handle returns, the unit goes back to a bounded lock-free queue for the next obtain.
 */
package ru.pelraro.util.log;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

abstract class PooledScheduler<T> {

    private final Queue<WorkUnit> mPool = new ConcurrentLinkedQueue<WorkUnit>();
    private final Executor mService;
    private final int mPoolSize;

    protected PooledScheduler(final Executor fileLoggerService, final int poolSize) {
        mService = fileLoggerService;
        mPoolSize = poolSize;
    }

    public T obtain() {
        WorkUnit work = mPool.poll();
        if (work == null) {
            work = new WorkUnit();
            // The unit is passed as the Schedulable so the DTO can schedule itself; the DTO is
            // made once per unit and keeps its fields across reuse.
            work.mDto = createDto(work);
        }
        return work.mDto;
    }

    private void release(final WorkUnit work) {
        // Units beyond mPoolSize are not pooled and are left for garbage collection.
        if (mPool.size() < mPoolSize) {
            mPool.offer(work);
        }
    }

    protected abstract T createDto(Schedulable schedulable);

    protected abstract void handle(T dto);

    private class WorkUnit implements Runnable, Schedulable {

        private T mDto;

        @Override
        public final void schedule() {
            mService.execute(this);
        }

        @Override
        public void run() {
            handle(mDto);
            release(this);
        }
    }

    public interface Schedulable extends ru.pelraro.util.log.Schedulable {
        void schedule();
    }

}
