/*
 * Base class for serializable units of work that build a command and run it through the arbiter
 * taken from the context. A job can be run with a result callback, fire-and-forget, or blocking
 * until done. The unique id is the name plus hashCode, so the subclass's equals and hashCode
 * decide which jobs count as the same for queueing, request codes and cancelling. JobCallback
 * reduces every outcome of the command's future to one error flag.
 */
package ru.pelraro.util.scheduling;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.concurrent.ExecutionException;

import ru.pelraro.mailbox.arbiter.ArbiterProvider;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "Job")
public abstract class Job implements Serializable {

    private static final Log LOG = Log.getLog(Job.class);

    @NonNull
    private final String mName;

    public Job(@NonNull String name) {
        mName = name;
    }

    /**
     * Example: a job named sync whose hashCode is 42 gets the id sync_42; jobs with equal hash
     * codes and names share an id.
     */
    public final String getUniqueId() {
        return mName + "_" + hashCode();
    }

    @NonNull
    protected final String getName() {
        return mName;
    }

    public void execute(Context context, JobCallback callback) {
        createCommand(context).execute(ArbiterProvider.fromContext(context)).observe(Schedulers.callbackScheduler(), callback);
    }

    public void execute(Context context) {
        createCommand(context).execute(ArbiterProvider.fromContext(context));
    }

    /**
     * Blocks on the future's get(), so the calling thread waits for the command to finish.
     * Interruption or an execution failure is only logged, and the method then returns normally.
     */
    public void executeWithAwaiting(Context context, JobCallback callback) {
        try {
            createCommand(context).execute(ArbiterProvider.fromContext(context)).observe(Schedulers.callbackScheduler(), callback).get();
        } catch (InterruptedException | ExecutionException e) {
            LOG.e("Exception was occur during execution job " + this, e);
        }
    }

    @Override
    public String toString() {
        return "Job{" +
                "id='" + getUniqueId() + '\'' +
                '}';
    }

    protected abstract Command<?, CommandStatus<?>> createCommand(Context context);

    @Override
    public abstract boolean equals(Object o);

    @Override
    public abstract int hashCode();

    /**
     * An OK status maps to error false, any other status or an exception maps to true, and
     * cancellation maps to false.
     */
    public static abstract class JobCallback implements ObservableFuture.Observer {

        @Override
        public void onDone(Object result) {
            // Assumes the command result is a CommandStatus; any other type fails this cast.
            handleStatus((CommandStatus) result);
        }

        public void handleStatus(CommandStatus result) {
            onResult(!(result instanceof CommandStatus.OK));
        }

        @Override
        public void onCancelled() {
            onResult(false);
        }

        @Override
        public void onError(Exception e) {
            onResult(true);
        }

        public abstract void onResult(boolean error);
    }
}
