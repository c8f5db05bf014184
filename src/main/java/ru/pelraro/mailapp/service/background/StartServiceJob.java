/*
 * A scheduled job that starts a service from its stored intent and blocks until the start finishes
 * or times out. When it runs, its command calls BackgroundServiceStarter with the device's
 * direct-start capability and waits on a one-count latch that the start callback releases.
 */
package ru.pelraro.mailapp.service.background;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.scheduling.Job;
import ru.pelraro.utils.DeviceUtils;
import ru.pelraro.utils.serialization.SerializableIntent;

@LogConfig(logLevel = Level.D, logTag = "StartServiceJob")
public class StartServiceJob extends Job {

    private static final Log LOG = Log.getLog(StartServiceJob.class);

    @NonNull
    private SerializableIntent mIntent;

    public StartServiceJob(@NonNull Intent intent) {
        // For an implicit intent getComponent returns null, and string concatenation then makes
        // the name end in "null".
        super("StartServiceJob_" + intent.getComponent());
        mIntent = new SerializableIntent(intent);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StartServiceJob job = (StartServiceJob) o;
        return mIntent.equals(job.mIntent);
    }

    @Override
    public int hashCode() {
        return mIntent.hashCode();
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        return new StartServiceJob.StartServiceCommand(context, mIntent.value());
    }

    private static class StartServiceCommand extends Command {

        private final Context context;
        /**
         * With a count of one, a single onFinished releases the waiting thread. Each command
         * builds its own latch, so a rerun of the job waits afresh.
         */
        private final CountDownLatch latch;

        @Nullable
        @Override
        protected Object onExecute(CommandContext executionContext) {
            return runService(executionContext);
        }

        public StartServiceCommand(Context context, Intent param) {
            super(param);
            this.context = context;
            this.latch = new CountDownLatch(1);
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext executionContext) {
            // Uses the command-group executor, unlike RemoteExecutionCommand, which asks for a
            // named executor.
            return executionContext.getCommandGroupExecutor();
        }

        @Nullable
        protected CommandStatus<?> runService(CommandContext executionContext) {
            // On the bound path the callback runs after the service has processed the intent or
            // the connection has ended. On the direct and job paths it runs right after the
            // request, so the wait below ends almost at once.
            new BackgroundServiceStarter(DeviceUtils.canStartServiceDirectly()).startWithCallback(context, (Intent) getParams(), new StartCallback() {
                @Override
                public void onFinished() {
                    latch.countDown();
                }
            });
            awaitLatch();
            return new CommandStatus.OK<>();
        }

        private void awaitLatch() {
            try {
                // The result of await is ignored, so after 30 seconds the command returns OK even
                // if the service has not finished. An interrupt is logged and likewise ends the
                // wait.
                latch.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LOG.e("Background service works long time", e);
            }
        }
    }

}
