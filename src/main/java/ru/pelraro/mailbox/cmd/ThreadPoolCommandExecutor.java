/*
 * Submits commands to one ThreadPoolExecutor and tracks each task in mActiveTasks until it
 * finishes, is cancelled or fails. Under the list's lock, a new command is first checked against
 * pending tasks with the caller's reuse policy. A match is not run; it gets the pending task's
 * result instead. shutdown disables submission, stops the pool and cancels every tracked task,
 * while resume only re-enables submission.
 */
package ru.pelraro.mailbox.cmd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.arbiter.ControllableFutureTask;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Runs each command as a task of a thread pool. A task still pending is reused for a command that
 * its reuse policy finds alike.
 */
@LogConfig(logLevel = Level.D, logTag = "ThreadPoolCommandExecutor")
public class ThreadPoolCommandExecutor implements CommandExecutor {

    private static final Log LOG = Log.getLog(ThreadPoolCommandExecutor.class);

    private final List<ControllableFutureTask<?>> mActiveTasks = new ArrayList<>();
    private final ThreadPoolExecutor mPool;
    /**
     * Read without the lock; while false, execute fails at once with FailedCommandCallbacks.
     */
    private volatile boolean mEnabled = true;

    public ThreadPoolCommandExecutor(ThreadPoolExecutor pool) {
        mPool = pool;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <R> CommandCallbacks<R> execute(LikeCallbacks reusePolicy, Priority priority, Callable<R> command) {
        if (!mEnabled) {
            return new FailedCommandCallbacks<>("Executor was shut down");
        }
        // cmd is null when the callable is not a command's task, and then reuse is never tried.
        Command<?, R> cmd = (Command<?, R>) Command.Task.commandOf(command);
        final ControllableFutureTask<R> task;
        // Search and insertion happen under one lock, so two alike commands submitted at once
        // cannot both miss each other and start two tasks.
        synchronized (mActiveTasks) {
            if (cmd != null && reusePolicy != null) {
                for (ControllableFutureTask<?> active : mActiveTasks) {
                    if (!active.isDone() && reusePolicy.canReuse(active.getCommand(), cmd)) {
                        LOG.d("Reusing pending task for " + cmd);
                        return shareResult((ControllableFutureTask<R>) active, cmd);
                    }
                }
            }
            task = createTask(command, cmd);
            task.setPriority(priority);
            mActiveTasks.add(task);
        }
        // The observer is attached before the task reaches the pool. On any end it drops the task
        // from the active list, so later commands no longer reuse it and hasActiveTasks can turn
        // false.
        task.observe(CommandExecutors.callbackExecutor(), new CommandCallbacks.CommandCallback<R>() {
            @Override
            public void onDone(R result) {
                remove(task);
            }

            @Override
            public void onCancelled() {
                remove(task);
            }

            @Override
            public void onError(Exception e) {
                remove(task);
            }
        });
        try {
            obtainPool().execute(task);
        } catch (RejectedExecutionException e) {
            LOG.w("Task rejected: " + cmd, e);
            task.cancel();
        }
        return task;
    }

    /**
     * The command that does not run gets the result of the one that does, before the task's
     * later observers hear of it.
     */
    private static <R> CommandCallbacks<R> shareResult(ControllableFutureTask<R> task, final Command<?, R> command) {
        // The inline executor runs these callbacks on whichever thread delivers them. An error in
        // the running task is not passed on, so the waiting command gets neither a result nor a
        // cancel.
        return task.observe(new Executor() {
            @Override
            public void execute(Runnable runnable) {
                runnable.run();
            }
        }, new CommandCallbacks.CommandCallback<R>() {
            @Override
            public void onDone(R result) {
                command.setResult(result);
            }

            @Override
            public void onCancelled() {
                command.cancel();
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    protected <R> ControllableFutureTask<R> createTask(Callable<R> callable, Command<?, R> command) {
        return new ControllableFutureTask<>(callable, command, null, null);
    }

    /**
     * The pool for a new task.
     */
    protected ThreadPoolExecutor obtainPool() {
        return mPool;
    }

    /**
     * The pool in use, or null if none was made yet.
     */
    protected ThreadPoolExecutor currentPool() {
        return mPool;
    }

    private void remove(ControllableFutureTask<?> task) {
        synchronized (mActiveTasks) {
            mActiveTasks.remove(task);
        }
    }

    @Override
    public void resume() {
        mEnabled = true;
    }

    @Override
    public void shutdown() {
        mEnabled = false;
        // shutdown uses currentPool and skips a null pool, while execute uses obtainPool; here
        // both return the constructor's pool.
        ThreadPoolExecutor pool = currentPool();
        if (pool != null) {
            pool.shutdownNow();
        }
        cancelAll();
    }

    @Override
    public void awaitTermination(long timeout, TimeUnit timeUnit) throws InterruptedException {
        ThreadPoolExecutor pool = currentPool();
        if (pool != null) {
            pool.awaitTermination(timeout, timeUnit);
        }
    }

    @Override
    public void cancelAll() {
        List<ControllableFutureTask<?>> tasks;
        synchronized (mActiveTasks) {
            // The tasks are copied and the list cleared under the lock, then cancelled outside it,
            // so no cancel runs while this loop holds the lock.
            tasks = new ArrayList<>(mActiveTasks);
            mActiveTasks.clear();
        }
        for (ControllableFutureTask<?> task : tasks) {
            task.cancel();
        }
    }

    @Override
    public boolean hasActiveTasks() {
        synchronized (mActiveTasks) {
            return !mActiveTasks.isEmpty();
        }
    }
}
