/*
 * Scheduled job whose command uploads stored radar events: it runs an upload command built over
 * the event store singleton and blocks until that finishes. Any two instances are equal and hash
 * by the fixed job name.
 */
package ru.pelraro.sync;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.radar.RadarEventStoreImpl;
import ru.pelraro.util.radar.RadarLogsUploadCommand;
import ru.pelraro.util.scheduling.Job;

@LogConfig(logTag = "SendRadarLogsJob", logLevel = Level.D)
public class SendRadarLogsJob extends Job {

    private static final Log log = Log.getLog(SendRadarLogsJob.class);

    public SendRadarLogsJob() {
        super("SendRadarLogsJob");
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        return new SendRadarLogsCommand(context);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof SendRadarLogsJob;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    /**
     * Raw Command built with a null parameter; it runs on the command group executor returned by
     * selectCodeExecutor.
     */
    private static class SendRadarLogsCommand extends Command {

        private final Context context;

        @Override
        @Nullable
        protected Object onExecute(CommandContext commandContext) {
            return sendLogs(commandContext);
        }

        public SendRadarLogsCommand(Context context) {
            super(null);
            this.context = context;
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
            return commandContext.getCommandGroupExecutor();
        }

        @Nullable
        protected CommandStatus<?> sendLogs(CommandContext context) {
            try {
                Command logsUpload = new RadarLogsUploadCommand(this.context, RadarEventStoreImpl.getInstance(this.context));
                // get() blocks this command's thread until the upload completes; any throwable,
                // including a failed upload, is only logged.
                logsUpload.execute(context).get();
            } catch (Throwable th) {
                log.e("Unexpected error", th);
            }
            // Returns OK whatever the upload outcome, so this job never reports a failure.
            return new CommandStatus.OK();
        }
    }
}
