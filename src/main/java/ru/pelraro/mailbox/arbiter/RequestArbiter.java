/*
 * Hands out one command executor per pool name, created on first request, plus one shared group
 * executor, and starts, stops and cancels them all together. A read/write lock lets lookups run
 * concurrently, while start, stop and cancelAll hold the write lock and so see a fixed set of
 * executors. Each named executor gets its pools from ExecutorFactory through a Factory that
 * captures the name and this arbiter's context, and all share one ControllerCache. stop shuts
 * everything down and waits; startWithPending resumes the same executors and replays the commands
 * handed in.
 */
package ru.pelraro.mailbox.arbiter;

import android.content.Context;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.collections4.Factory;

import ru.pelraro.mailbox.cmd.CacheController;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * Arbiter for all commands: hands out executors by pool name
 */
@LogConfig(logLevel = Level.D, logTag = "RequestArbiter")
public class RequestArbiter implements CommandContext {

    private static final Log LOG = Log.getLog(RequestArbiter.class);

    private final ExecutorFactory factory;
    private final Map<String, NamedCommandExecutor> executors;
    private final ReadWriteLock lock;
    /**
     * Starts true, so start and startWithPending do nothing until stop has run.
     */
    private boolean running = true;
    private final Context context;
    private final CommandExecutor groupExecutor;
    private final ControllerCache controllerCache;

    public RequestArbiter(Context context, ExecutorFactory factory) {
        this.context = context;
        executors = new ConcurrentHashMap<>();
        this.factory = factory;
        groupExecutor = new CommandGroupExecutor();
        lock = new ReentrantReadWriteLock();
        controllerCache = new ControllerCache();
    }

    public static RequestArbiter fromContext(Context context) {
        return Locator.from(context).locate(RequestArbiter.class);
    }

    @Override
    public CommandExecutor getCommandGroupExecutor() {
        lock.readLock().lock();
        try {
            return groupExecutor;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public CommandExecutor getSingleCommandExecutor(String name) {
        NamedCommandExecutor executor;
        lock.readLock().lock();
        try {
            // Under the read lock, stop and cancelAll can't run between the lookup and the put, so
            // an executor they loop over is never missing from the map.
            executor = executors.get(name);
            if (executor == null) {
                executor = createExecutor(name, factory, controllerCache);
                executors.put(name, executor);
            }
        } finally {
            lock.readLock().unlock();
        }
        return executor;
    }

    protected NamedCommandExecutor createExecutor(final String name, final ExecutorFactory executorFactory, ControllerCache controllerCache) {
        // Pool creation is left to NamedCommandExecutor through this Factory; toString gives the
        // pool name.
        return new NamedCommandExecutor(new Factory() {
            @Override
            public ThreadPoolExecutor create() {
                return createPool();
            }

            @Override
            public String toString() {
                return name;
            }

            public ThreadPoolExecutor createPool() {
                return executorFactory.create(context, name);
            }
        }, this, controllerCache);
    }

    public boolean hasActiveCommands() {
        boolean active = false;
        // Stops at the first busy named executor; the group executor is checked whatever the loop
        // found.
        for (CommandExecutor executor : executors.values()) {
            if (executor.hasActiveTasks()) {
                active = true;
                break;
            }
        }
        active |= groupExecutor.hasActiveTasks();
        return active;
    }

    public void start() {
        startWithPending(Collections.<Command>emptyList());
    }

    public void startWithPending(Collection<Command> pending) {

        lock.writeLock().lock();
        try {
            // Resumes only after a stop; a second start, or a start before any stop, returns
            // without replaying pending.
            if (running) {
                return;
            }
            running = true;
            for (CommandExecutor executor : executors.values()) {
                executor.resume();
            }
            groupExecutor.resume();
            // Commands run while the write lock is held; they can still look up executors because
            // ReentrantReadWriteLock lets the write-lock holder also take the read lock.
            for (Command command : pending) {
                command.execute(this);
            }

        } finally {
            lock.writeLock().unlock();
        }
    }

    public boolean stop(long timeout, TimeUnit timeUnit) {
        Map<String, NamedCommandExecutor> executorsSnapshot;
        lock.writeLock().lock();
        try {
            LOG.i("Stop request arbiter");
            running = false;
            for (CommandExecutor executor : executors.values()) {
                executor.shutdown();
            }

            groupExecutor.shutdown();
            // Snapshot taken so the waiting below happens outside the lock, leaving lookups free
            // meanwhile.
            executorsSnapshot = new HashMap<>(executors);
        } finally {
            lock.writeLock().unlock();
        }
        boolean success;
        try {
            // Each executor waits up to the full timeout in turn, so 3 named executors plus the
            // group executor at 2 seconds can take up to 8 seconds; a timed-out wait still leaves
            // success true, and only an interrupt makes it false.
            for (CommandExecutor executor : executorsSnapshot.values()) {
                executor.awaitTermination(timeout, timeUnit);
            }

            groupExecutor.awaitTermination(timeout, timeUnit);
            success = true;
        } catch (InterruptedException e) {
            LOG.e("Unable to stop arbiter");
            success = false;
        }

        return success;
    }

    public void cancelAll() {
        lock.writeLock().lock();
        try {
            for (CommandExecutor executor : executors.values()) {
                executor.cancelAll();
            }
            groupExecutor.cancelAll();
        } finally {
            lock.writeLock().unlock();
        }
    }

    public <T extends CacheController> T getController(Class<T> controller) {
        // Returns null for a controller class nobody has created yet; it never creates one.
        return controllerCache.getIfPresent(controller);
    }
}
