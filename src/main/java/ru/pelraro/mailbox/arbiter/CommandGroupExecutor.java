/*
 * Runs command groups on a lazily built cached thread pool and keeps the futures it submitted so
 * they can be cancelled or counted. A read/write lock lets many threads submit at once, while
 * resume, shutdown and cancelAll take it exclusively to change the enabled flag or the task set. A
 * command submitted from one of this pool's own threads is not queued; it falls through to
 * directExecutor after the lock is released. After shutdown, submissions fail until resume is
 * called, and obtainExecutor then builds a new pool in place of the shut-down one.
 */
package ru.pelraro.mailbox.arbiter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ru.pelraro.mailbox.cmd.CommandCallbacks;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandStatusChecker;
import ru.pelraro.mailbox.cmd.FailedCommandCallbacks;
import ru.pelraro.mailbox.cmd.LikeCallbacks;
import ru.pelraro.mailbox.cmd.ObservableFutureTask;
import ru.pelraro.mailbox.cmd.Priority;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CommandGroupExecutor")
public class CommandGroupExecutor implements CommandExecutor {
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Starts true, so commands can be submitted before any resume call.
     */
    private volatile boolean enabled = true;
    @Nullable
    private ExecutorService executor;
    /**
     * Futures handed to the pool and not yet finished; synchronized because submitters add under
     * the shared read lock while observer callbacks remove with no lock at all.
     */
    private final Set<ObservableFutureTask> activeTasks = Collections.synchronizedSet(new HashSet<ObservableFutureTask>());
    private final CommandExecutor directExecutor = new CommandStatusChecker();

    private final static Log log = Log.getLog(CommandGroupExecutor.class);

    @Override
    public <R> CommandCallbacks<R> execute(LikeCallbacks callback, Priority priority, final Callable<R> command) {
        lock.readLock().lock();
        try {
            //Do not run commands on a ExecutorService that was shut down
            if (!enabled) {
                // Returns a FailedCommandCallbacks carrying this message instead of throwing, so
                // callers handle a disabled group through the usual result type.
                return new FailedCommandCallbacks<>("Command group executor was disabled");
            }

            // AsyncPoolThread is only created by CommandGroupThreadFactory, so this is true
            // exactly for threads outside this pool; commands from inside it skip the queue.
            if (!(Thread.currentThread() instanceof AsyncPoolThread)) {
                final ObservableFutureTask<R> task = new ObservableFutureTask<>(command);
                // All three outcomes drop the task from activeTasks through the callback executor,
                // so hasActiveTasks turns false only once that callback has run.
                task.observe(CommandExecutors.callbackExecutor(), new CommandCallbacks.CommandCallback<R>() {
                    @Override
                    public void onDone(R result) {
                        activeTasks.remove(task);
                    }

                    @Override
                    public void onCancelled() {
                        activeTasks.remove(task);
                    }

                    @Override
                    public void onError(Exception e) {
                        activeTasks.remove(task);
                    }
                });
                // Added before the pool gets the task, so a completion callback can never try to
                // remove it before it is present.
                activeTasks.add(task);

                obtainExecutor().execute(task);
                return task;
            }
        } finally {
            // Released on every path, so the direct execution after this block runs with no lock
            // held.
            lock.readLock().unlock();
        }
        // Executing command right away
        return directExecutor.execute(callback, priority, command);
    }

    /**
     * Marker type that execute checks to recognise this pool's threads.
     */
    private static class AsyncPoolThread extends Thread {

        public AsyncPoolThread(Runnable runnable, String threadName) {
            super(runnable, threadName);
        }
    }

    //~~~~~~~~~~Control
    @Override
    public void resume() {
        lock.writeLock().lock();
        try {
            enabled = true;
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void shutdown() {
        lock.writeLock().lock();
        try {
            log.i("Shutdown CommandGroup executor");
            enabled = false;
            if (executor != null) {
                // shutdownNow interrupts running workers and drops queued ones; the kept futures
                // are then cancelled one by one below.
                executor.shutdownNow();
            }
            // Copied first: cancelling can fire callbacks that remove from activeTasks, and
            // iterating the synchronized set while it changes could throw
            // ConcurrentModificationException.
            Collection<ObservableFutureTask> tasks = new ArrayList<>(activeTasks);
            for (ObservableFutureTask activeTask : tasks) {
                activeTask.cancel();
            }
            // Cleared so tasks whose callbacks haven't run yet don't keep hasActiveTasks true.
            activeTasks.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void awaitTermination(long timeout, TimeUnit timeUnit) throws InterruptedException {
        ExecutorService localExecutor;
        // Detaches the pool under the lock and waits outside it, so submitters aren't blocked for
        // the whole timeout; with no pool, never used or already awaited, it returns at once.
        lock.readLock().lock();
        try {
            if (executor == null) {
                return;
            }
            localExecutor = executor;
            // Cleared so the next obtainExecutor builds a new pool rather than reuse this one.
            executor = null;
        } finally {
            lock.readLock().unlock();
        }
        localExecutor.awaitTermination(timeout, timeUnit);
    }

    @Override
    public void cancelAll() {
        // Unlike shutdown, leaves enabled and the pool as they are, so new submissions keep
        // running after this.
        lock.writeLock().lock();
        try {
            log.i("Cancel all active futures of CommandGroup executor");
            Collection<ObservableFutureTask> tasks = new ArrayList<>(activeTasks);
            for (ObservableFutureTask activeTask : tasks) {
                activeTask.cancel();
            }
            activeTasks.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public boolean hasActiveTasks() {
        // Reads the set without the lock, so the answer can be stale by the time the caller acts
        // on it.
        return !activeTasks.isEmpty();
    }

    /**
     * Called under the read lock, which several submitters share, so it is synchronized; it
     * rebuilds the pool when it is missing or has been shut down.
     */
    private synchronized ExecutorService obtainExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool(new CommandGroupThreadFactory());
        }
        return executor;
    }

    private static class CommandGroupThreadFactory implements ThreadFactory {
        /**
         * Starts at 1, naming threads ...-Thread-1, -Thread-2 and so on; a rebuilt pool gets a new
         * factory, so numbering restarts at 1.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(@NonNull Runnable r) {
            final String threadName = String.format("Command-Group-Executor-Pool-Thread-%d", threadNumber.getAndIncrement());
            return new AsyncPoolThread(r, threadName);
        }
    }
}
