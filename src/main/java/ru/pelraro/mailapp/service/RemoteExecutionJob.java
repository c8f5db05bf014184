/*
 * Wraps an intent in a scheduled job so that its action is run later by the matching
 * RemoteExecution command. The job keeps the intent in serializable form. When the scheduler asks
 * for a command, it builds a RemoteExecutionCommand that looks up the action and executes it. Jobs
 * built from equal intents compare equal.
 */
package ru.pelraro.mailapp.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.scheduling.Job;
import ru.pelraro.utils.serialization.SerializableIntent;

public class RemoteExecutionJob extends Job {

    @NonNull
    private final SerializableIntent mIntent;

    public RemoteExecutionJob(@NonNull Intent intent) {
        super("RemoteExecutionJob");
        // SerializableIntent holds the intent in a form the job can store, and createCommand
        // unwraps it again with value().
        mIntent = new SerializableIntent(intent);
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        return new RemoteExecutionCommand(context, mIntent.value());
    }

    public static class RemoteExecutionCommand extends Command {

        private final Context context;

        @Nullable
        @Override
        protected Object onExecute(CommandContext executionContext) {
            return runExecution(executionContext);
        }

        public RemoteExecutionCommand(Context context, Intent param) {
            super(param);
            this.context = context;
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext executionContext) {
            // Runs on the executor that the context returns for the name COMPUTATION, not on the
            // command-group executor that StartServiceJob uses.
            return executionContext.getSingleCommandExecutor("COMPUTATION");
        }

        @Nullable
        protected CommandStatus<?> runExecution(CommandContext executionContext) {
            RemoteExecution execution = RemoteExecution.getExecutionByAction(((Intent) getParams()).getAction());
            // An action with no matching RemoteExecution is ignored.
            if (execution != null) {
                execution.executeCommand(context, (Intent) getParams());
            }
            // The status is OK whether or not a command matched, so the job also reports success
            // for unknown actions.
            return new CommandStatus.OK<>(new EmptyResult());
        }

    }

    /**
     * Equality and the hash depend only on the wrapped intent, so two jobs built from equal
     * intents are treated as the same job by any code that compares them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RemoteExecutionJob job = (RemoteExecutionJob) o;
        return mIntent.equals(job.mIntent);
    }

    @Override
    public int hashCode() {
        return mIntent.hashCode();
    }
}
