/*
 * Subclass hooks run on the group's thread in a fixed order: onExecuteCommand for each queued
 * command, then onExecutionComplete once the queue is empty. mRunning tracks the one subcommand
 * being waited on, so a cancel from another thread can reach it.
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Runs its commands one after another on the group executor, each on the executor it selects.
 * Commands may be added while the group runs (typically from onExecuteCommand), and run after the
 * ones already queued. The group's result is what its subclass sets.
 */
@LogConfig(logLevel = Level.D, logTag = "CommandGroup")
public class CommandGroup extends Command<Void, Object> {

    private static final Log LOG = Log.getLog(CommandGroup.class);

    /**
     * A concurrent queue, so commands can be added from other threads while the loop polls.
     */
    private final Queue<Command<?, ?>> mCommands = new ConcurrentLinkedQueue<>();
    private volatile CommandCallbacks<?> mRunning;

    public CommandGroup() {
        // No params, so by Command.equals a group equals only itself.
        super(null);
    }

    public void addCommand(Command<?, ?> command) {
        mCommands.add(command);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getCommandGroupExecutor();
    }

    @Override
    protected Object onExecute(CommandContext context) {
        Command<?, ?> command;
        // The queue is polled again on each turn, so commands added during onExecuteCommand run in
        // the same pass; a cancel stops the loop before the next command.
        while (!isCancelled() && (command = mCommands.poll()) != null) {
            onExecuteCommand(command, context);
        }
        // A cancelled group skips onExecutionComplete and returns whatever result was set so far.
        if (!isCancelled()) {
            onExecutionComplete();
        }
        return getResult();
    }

    /**
     * Runs one command and waits for it; gives null when it failed or was cancelled.
     */
    @Nullable
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        // Blocks the group's thread in get until the subcommand ends; with an executor that runs
        // code inline, the subcommand has already finished inside execute.
        CommandCallbacks<R> running = command.execute(context);
        mRunning = running;
        try {
            return running.get();
        } catch (InterruptedException e) {
            // On interrupt both the subcommand and the group are cancelled, and the interrupt flag
            // is restored for the caller.
            running.cancel();
            cancel();
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // Failures and cancellations are only logged; the caller sees null and decides what it
            // means.
            LOG.e("Command " + command + " failed", e.getCause());
        } catch (java.util.concurrent.CancellationException e) {
            LOG.d("Command " + command + " was cancelled");
        } finally {
            mRunning = null;
        }
        return null;
    }

    /**
     * Called once every command has run, unless the group was cancelled.
     */
    protected void onExecutionComplete() {
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Read once into a local, since the group's thread may clear the field in its finally
        // block at any moment.
        CommandCallbacks<?> running = mRunning;
        if (running != null) {
            running.cancel();
        }
    }
}
