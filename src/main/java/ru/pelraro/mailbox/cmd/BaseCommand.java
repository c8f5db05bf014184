/*
 * Extends the sequential group with one-shot callbacks. addCommand with a callback records it in a
 * map keyed by the command. onExecuteCommand removes that entry after the command's own run and
 * calls it with a Scheduler that forwards into this group's queue. A callback's follow-up commands
 * therefore run after the ones already queued.
 */
package ru.pelraro.mailbox.cmd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Command group whose commands may each come with a callback, called with the command's result
 * right after it ran and before the next command starts.
 */
public class BaseCommand extends CommandGroup {

    /**
     * Keys use Command.equals and hashCode, so two commands of one class with equal params share
     * an entry and the later callback replaces the earlier one.
     */
    private final Map<Command<?, ?>, Callback<?, ?>> mCallbacks = new ConcurrentHashMap<>();
    private final Scheduler mScheduler = new Scheduler() {
        @Override
        public void addCommand(Command<?, ?> command) {
            BaseCommand.this.addCommand(command);
        }
    };

    public void addCommand(Command<?, ?> command, Callback<?, ?> callback) {
        if (callback != null) {
            mCallbacks.put(command, callback);
        }
        addCommand(command);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        R result = super.onExecuteCommand(command, context);
        // The entry is removed rather than read, so each callback fires at most once; it is
        // skipped when the group was cancelled meanwhile, and the result still goes back.
        Callback<Command<?, R>, R> callback = (Callback<Command<?, R>, R>) mCallbacks.remove(command);
        if (callback != null && !isCancelled()) {
            callback.onCommandComplete(mScheduler, command, result);
        }
        return result;
    }

    /**
     * The group a callback runs in; the callback may add further commands to it.
     */
    public interface Scheduler {
        void addCommand(Command<?, ?> command);
    }

    public interface Callback<C extends Command, R> {
        void onCommandComplete(Scheduler scheduler, C command, R result);
    }
}
