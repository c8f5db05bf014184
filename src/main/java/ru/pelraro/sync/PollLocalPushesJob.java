/*
 * A job that creates a local-push polling command. Any two instances are equal and share the hash
 * of the fixed job name, so they are interchangeable in equality-based collections.
 */
package ru.pelraro.sync;

import android.content.Context;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.scheduling.Job;

public class PollLocalPushesJob extends Job {
    public PollLocalPushesJob() {
        super("PollLocalPushesJob");
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof PollLocalPushesJob;

    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        return new PollLocalPushesCommand(context);
    }
}
