/*
 * Sends log calls to a replaceable list of LogHandlers on a single low-priority background thread.
 * Each v/d/i/w/e call obtains an Event from LogScheduler, fills in its fields and schedules it. On
 * the logger thread, handle runs the current filter strategy and passes the result to every
 * handler. mLock guards the handler array, which setHandlers writes from a caller thread while the
 * logger thread reads it. commit posts a task to the same executor and blocks the caller until all
 * handlers have committed or 10 seconds pass.
 */
package ru.pelraro.util.log;

import android.os.Process;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static ru.pelraro.util.log.Level.D;
import static ru.pelraro.util.log.Level.E;
import static ru.pelraro.util.log.Level.I;
import static ru.pelraro.util.log.Level.V;
import static ru.pelraro.util.log.Level.W;

class CascadeLogHandler {

    private final LogScheduler mScheduler;
    private final Object mLock = new Object();
    /**
     * Starts empty, so events handled before setHandlers reach no handler.
     */
    private LogHandler[] mHandlers = new LogHandler[0];
    /**
     * volatile lets the logger thread see a strategy set from another thread without taking mLock.
     */
    private volatile FilteringStrategy<Event> mFilterStrategy;

    public CascadeLogHandler() {
        mFilterStrategy = FilteringStrategies.getNonModifyingFilteringStrategy();
        // One core thread, at most one thread and an unbounded queue mean tasks run one at a time
        // in submission order, and queuing never blocks the logging caller.
        mScheduler = new LogScheduler(new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new FixedPriorityThreadFactory(Process.THREAD_PRIORITY_LOWEST)));
    }

    public void setHandlers(List<LogHandler> handlers) {
        synchronized (mLock) {
            // The list is copied into a new array, so later changes to the caller's list do not
            // affect dispatch. The swap happens under mLock, so it cannot happen while a dispatch
            // loop is running.
            mHandlers = handlers.toArray(new LogHandler[handlers.size()]);
        }
    }

    void setFilterStrategy(FilteringStrategy<Event> filterStrategy) {
        mFilterStrategy = filterStrategy;
    }

    FilteringStrategy<?> getFilteringStrategy() {
        return mFilterStrategy;
    }

    public void v(String tag, String msg) {
        // Every public log method follows the same chain: obtain an Event, clean it, set level,
        // tag and text, then schedule it to be handled on the logger thread.
        mScheduler.obtain().clean()
                .setLevel(V).setTag(tag).setMessage(msg)
                .schedule();
    }

    public void v(String tag, String msg, Throwable tr) {
        // The Throwable overloads store the text with setThrowableMessage, not setMessage.
        // AdbLogHandler reads that field when a Throwable is present.
        mScheduler.obtain().clean()
                .setLevel(V).setTag(tag).setThrowableMessage(msg).setThrowable(tr)
                .schedule();
    }

    public void i(String tag, String msg) {
        mScheduler.obtain().clean()
                .setLevel(I).setTag(tag).setMessage(msg)
                .schedule();
    }

    public void i(String tag, String msg, Throwable tr) {
        mScheduler.obtain().clean()
                .setLevel(I).setTag(tag).setThrowableMessage(msg).setThrowable(tr)
                .schedule();
    }

    public void d(String tag, String msg) {
        mScheduler.obtain().clean()
                .setLevel(D).setTag(tag).setMessage(msg)
                .schedule();
    }

    public void d(String tag, String msg, Throwable tr) {
        mScheduler.obtain().clean()
                .setLevel(D).setTag(tag).setThrowableMessage(msg).setThrowable(tr)
                .schedule();
    }

    public void w(String tag, String msg) {
        mScheduler.obtain().clean()
                .setLevel(W).setTag(tag).setMessage(msg)
                .schedule();
    }

    public void w(String tag, String msg, Throwable tr) {
        mScheduler.obtain().clean()
                .setLevel(W).setTag(tag).setThrowableMessage(msg).setThrowable(tr)
                .schedule();
    }

    public void e(String tag, String msg) {
        mScheduler.obtain().clean()
                .setLevel(E).setTag(tag).setMessage(msg)
                .schedule();
    }

    public void e(String tag, String msg, Throwable tr) {
        mScheduler.obtain().clean()
                .setLevel(E).setTag(tag).setThrowableMessage(msg).setThrowable(tr)
                .schedule();
    }

    public void commit() {
        // The latch lets the calling thread wait until the posted task has run on the logger
        // thread.
        final CountDownLatch latch = new CountDownLatch(1);
        // The task runs on the same single executor thread that LogScheduler was built with. It
        // holds mLock, so the handler set cannot change while commits are in progress.
        mScheduler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    for (LogHandler handler : mHandlers) {
                        handler.commit();
                    }
                }
                latch.countDown();
            }
        });
        try {
            final long start = System.nanoTime();
            // On timeout this only logs an error and returns; the posted commit can still run
            // later. The elapsed time is shown in whole milliseconds, so 2,500,000 ns prints as
            // 2ms.
            if( !latch.await(10, TimeUnit.SECONDS) ) {
                android.util.Log.e("CascadeLogHandler", "Commit await took too long!");
            } else {
                android.util.Log.i("CascadeLogHandler", "Commit complete. Took " + (System.nanoTime() - start) / 1000000L + "ms");
            }
        } catch (InterruptedException e) {
            android.util.Log.w("CascadeLogHandler", "Commit interrupted!");
        }
    }

    /**
     * Process.setThreadPriority without a thread id changes the calling thread, so the priority is
     * applied at the start of run on the new thread itself, not in newThread.
     */
    private static final class FixedPriorityThreadFactory implements ThreadFactory {
        private int mPriority;

        public FixedPriorityThreadFactory(int priority) {
            mPriority = priority;
        }

        @Override
        public synchronized Thread newThread(Runnable r) {
            // Every thread this factory creates is named "logger-thread".
            return new Thread(r, "logger-thread") {
                @Override
                public void run() {
                    Process.setThreadPriority(mPriority);
                    super.run();
                }
            };
        }
    }

    /**
     * A non-static inner class, so handle can read the outer mFilterStrategy, mLock and mHandlers.
     */
    private class LogScheduler extends PooledScheduler<Event> {
        private final ExecutorService mExecutorService;

        protected LogScheduler(ExecutorService executorService) {
            super(executorService, 300);
            mExecutorService = executorService;
        }

        @Override
        protected Event createDto(Schedulable schedulable) {
            // Each Event is built around the Schedulable it receives from the scheduler.
            return new Event(schedulable);
        }

        @Override
        protected void handle(Event dto) {
            // mFilterStrategy is read once per event. The value it returns is what the handlers
            // receive, not necessarily the original dto.
            final Event event = mFilterStrategy.filter(dto);
            synchronized (mLock) {
                for (LogHandler handler : mHandlers) {
                    handler.log(event);
                }
            }
        }

        /**
         * Runs a plain Runnable on the logger executor without going through the Event pool.
         * commit relies on this to queue its task on the same thread as the events.
         */
        void post(Runnable runnable) {
            mExecutorService.execute(runnable);
        }
    }
}
