/*
 * Thread-pool executor with a lazily created pool. obtainPool builds the pool through the factory
 * and replaces it whenever the current one has been shut down, while currentPool returns whatever
 * is held, possibly null, without creating anything. Both methods synchronize on this executor, so
 * two threads can never build two pools at once.
 */
package ru.pelraro.mailbox.arbiter;

import org.apache.commons.collections4.Factory;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import ru.pelraro.mailbox.cmd.CacheController;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.ThreadPoolCommandExecutor;

/**
 * Executor of one named pool. The pool is built by the factory on first use, and built anew after
 * a shutdown once the arbiter resumes. No command of this tree names a cache controller, so its
 * tasks run without one.
 */
public class NamedCommandExecutor extends ThreadPoolCommandExecutor implements CacheController.Api {

    private final Factory<ThreadPoolExecutor> mFactory;
    private final CommandContext mCommandContext;
    /**
     * Null until the first obtainPool call.
     */
    private ThreadPoolExecutor mPool;

    @SuppressWarnings("unchecked")
    public NamedCommandExecutor(Factory factory, CommandContext commandContext, ControllerCache controllerCache) {
        super(null);
        mFactory = factory;
        mCommandContext = commandContext;
    }

    @Override
    protected synchronized ThreadPoolExecutor obtainPool() {
        // A shut-down pool cannot accept tasks, so it is replaced. For example, a pool that is
        // shut down and then asked for again yields a fresh one from the factory.
        if (mPool == null || mPool.isShutdown()) {
            mPool = mFactory.create();
        }
        return mPool;
    }

    @Override
    protected synchronized ThreadPoolExecutor currentPool() {
        // May be null or shut down; callers must not assume the pool is live.
        return mPool;
    }

    @Override
    protected <R> ControllableFutureTask<R> createTask(Callable<R> callable, Command<?, R> command) {
        // This executor is passed to the task as the CacheController.Api it serves.
        return new ControllableFutureTask<>(callable, command, null, this);
    }

    @Override
    public CommandContext getCommandContext() {
        // Returns the context given at construction.
        return mCommandContext;
    }

    @Override
    public String toString() {
        return "NamedCommandExecutor{" + mFactory + "}";
    }
}
