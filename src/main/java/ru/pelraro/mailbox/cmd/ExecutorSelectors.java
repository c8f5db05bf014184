/*
 * Holds one static CommandContext shared by every caller. Executors it makes are kept in its map
 * and reused for every later request with the same name. The group executor is built once with the
 * context.
 */
package ru.pelraro.mailbox.cmd;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.arbiter.CommandGroupExecutor;
import ru.pelraro.mailbox.arbiter.NamedThreadFactory;

/**
 * A command context for code that has no application context at hand: one thread per pool name,
 * made on first use, and its own group executor.
 */
public final class ExecutorSelectors {

    private static final CommandContext DEFAULT = new CommandContext() {
        private final Map<String, CommandExecutor> mExecutors = new HashMap<>();
        // One group executor serves every group run through this context.
        private final CommandExecutor mGroupExecutor = new CommandGroupExecutor();

        @Override
        public CommandExecutor getCommandGroupExecutor() {
            return mGroupExecutor;
        }

        @Override
        public synchronized CommandExecutor getSingleCommandExecutor(String name) {
            CommandExecutor executor = mExecutors.get(name);
            if (executor == null) {
                // Core and maximum size 1 with an unbounded queue: the pool runs one task per name
                // at a time and queues the rest without limit; its thread is named Default- plus
                // the name.
                ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("Default-" + name));
                executor = new ThreadPoolCommandExecutor(pool);
                mExecutors.put(name, executor);
            }
            return executor;
        }
    };

    private ExecutorSelectors() {
    }

    public static CommandContext defaultSelector() {
        return DEFAULT;
    }
}
