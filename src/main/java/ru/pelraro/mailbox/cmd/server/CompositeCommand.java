/*
 * A command group that records each command's result in run order and ends with a copy of all of
 * them as its own result. Every result passes through onExecuteCommand, which stores it and then
 * tells the optional listener on the same thread before returning it to the group.
 */
package ru.pelraro.mailbox.cmd.server;

import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandWithResults;
import ru.pelraro.mailbox.cmd.SingleCommandCallback;

/**
 * Runs its commands in the given order and keeps each one's result; a listener set with
 * {@link #setSingleCommandCallback} hears of each as it ends, e.g. to show local results before
 * the server's arrive.
 */
public class CompositeCommand extends CommandGroup implements CommandWithResults {

    /**
     * Insertion order keeps the run order; a command run twice keeps its first position with its
     * latest result.
     */
    private final Map<Command<?, ?>, Object> mResults = Collections.synchronizedMap(new LinkedHashMap<Command<?, ?>, Object>());
    private volatile SingleCommandCallback mSingleCommandCallback;

    public CompositeCommand(Command<?, ?>... commands) {
        for (Command<?, ?> command : commands) {
            addCommand(command);
        }
    }

    public void setSingleCommandCallback(SingleCommandCallback callback) {
        mSingleCommandCallback = callback;
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        R result = super.onExecuteCommand(command, context);
        mResults.put(command, result);
        // Read once into a local, so a concurrent change to null cannot fall between the check and
        // the call.
        SingleCommandCallback callback = mSingleCommandCallback;
        if (callback != null) {
            callback.onSingleComplete(command, result);
        }
        return result;
    }

    @Override
    protected void onExecutionComplete() {
        setResult(getResults());
    }

    @Override
    public Map<Command<?, ?>, Object> getResults() {
        // Copying iterates the map, which a synchronized map needs locked by hand; callers get a
        // snapshot they may change freely.
        synchronized (mResults) {
            return new LinkedHashMap<>(mResults);
        }
    }
}
