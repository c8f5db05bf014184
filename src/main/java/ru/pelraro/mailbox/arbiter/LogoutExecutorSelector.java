/*
 * Command context that sends every single command, whatever pool name is asked for, to one static
 * single-thread executor, and refuses to serve command groups.
 */
package ru.pelraro.mailbox.arbiter;

import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ThreadPoolCommandExecutor;

public class LogoutExecutorSelector implements CommandContext {
    /**
     * The SynchronousQueue holds nothing, so while the one thread is busy a further submission is
     * rejected and goes to CancelOnRejectHandler rather than waiting. Being static, this pool is
     * shared by all instances.
     */
    private static final CommandExecutor LOGOUT_EXECUTOR = new ThreadPoolCommandExecutor(new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>(),
            new NamedThreadFactory("Logout"), new CancelOnRejectHandler()));
    @Override
    public CommandExecutor getCommandGroupExecutor() {
        throw new IllegalStateException("Don't use this selector to run command groups");
    }

    @Override
    public CommandExecutor getSingleCommandExecutor(String ignored) {
        return LOGOUT_EXECUTOR;
    }

    private static class CancelOnRejectHandler implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // A rejected Future is cancelled without interrupting, so anyone waiting on it sees a
            // cancellation; any other Runnable is dropped silently.
            if (r instanceof Future<?>) {
                ((Future<?>)r).cancel(false);
            }
        }
    }
}
