/*
 * Holds the params, a volatile result and a cancelled flag, shared between the thread that submits
 * a command and the executor thread that runs it. execute wraps the command and its context in a
 * Task that the executor calls. Task.call goes through run, which skips onExecute once the command
 * is cancelled. equals and hashCode let an executor's reuse policy match commands.
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.Callable;

/**
 * A unit of work with params P and result R. execute hands the work to the executor that
 * selectCodeExecutor picks; onExecute then runs there, and what it returns (or what it set through
 * setResult) becomes the result.
 */
public abstract class Command<P, R> {

    private final P mParams;
    private volatile R mResult;
    private volatile boolean mCancelled;

    public Command(P params) {
        mParams = params;
    }

    public P getParams() {
        return mParams;
    }

    @Nullable
    public R getResult() {
        return mResult;
    }

    protected void setResult(R result) {
        mResult = result;
    }

    /**
     * Commands of one class with equal params do the same work, so a pending one may stand in for
     * the other (see {@link LikeCallbacks.Default}); without params a command equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        // Needs the same runtime class and equal non-null params, so a subclass instance never
        // equals an instance of its parent class.
        return this == o || o != null && getClass() == o.getClass() && mParams != null
                && mParams.equals(((Command<?, ?>) o).mParams);
    }

    @Override
    public int hashCode() {
        // Uses the identity hash when params are null, in line with equals making such a command
        // equal only to itself.
        return mParams != null ? mParams.hashCode() : System.identityHashCode(this);
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public void cancel() {
        // A second call finds the flag already set and does not call onCancelled again.
        if (!mCancelled) {
            mCancelled = true;
            onCancelled();
        }
    }

    protected void onCancelled() {
    }

    public CommandCallbacks<R> execute(CommandContext context) {
        // Every execution is submitted at MEDIUM priority with the command's reuse policy; each
        // call creates a new Task.
        return selectCodeExecutor(context).execute(getReusePolicy(), Priority.MEDIUM, new Task<>(this, context));
    }

    @NonNull
    protected LikeCallbacks getReusePolicy() {
        return new LikeCallbacks.Default();
    }

    @Nullable
    protected abstract R onExecute(CommandContext context);

    @NonNull
    protected abstract CommandExecutor selectCodeExecutor(CommandContext context);

    /**
     * Runs the command's code; a result set while running stays when onExecute returns null.
     */
    R run(CommandContext context) {
        // A command cancelled before it starts returns whatever result it already held, usually
        // null.
        if (!mCancelled) {
            R result = onExecute(context);
            // A null from onExecute keeps a value set earlier through setResult, for example by a
            // group's per-command handler, instead of wiping it.
            if (result != null) {
                setResult(result);
            }
        }
        return mResult;
    }

    /**
     * What an executor runs for one execution of a command.
     */
    public static final class Task<R> implements Callable<R>, Cancelable {
        private final Command<?, R> mCommand;
        private final CommandContext mContext;

        Task(Command<?, R> command, CommandContext context) {
            mCommand = command;
            mContext = context;
        }

        public Command<?, R> getCommand() {
            return mCommand;
        }

        @Override
        public R call() {
            return mCommand.run(mContext);
        }

        @Override
        public void cancel() {
            // Marks the command cancelled; run checks the flag only before calling onExecute, so
            // code that is already running must check isCancelled itself.
            mCommand.cancel();
        }

        /**
         * The command behind a callable, or null when it runs no command.
         */
        @Nullable
        public static Command<?, ?> commandOf(Callable<?> callable) {
            return callable instanceof Task ? ((Task<?>) callable).getCommand() : null;
        }
    }
}
