/*
 * Wraps ShrinkCommand as a schedulable job.
 */
package ru.pelraro.mailbox.content.update.service;

import android.content.Context;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.scheduling.Job;

public class ShrinkJob extends Job {

    public ShrinkJob() {
        super("ShrinkJob");
    }

    @Override
    public boolean equals(Object o) {
        // Every ShrinkJob equals every other, and hashCode uses the fixed name, so hash-based
        // collections hold at most one of them.
        return this == o || (o instanceof ShrinkJob);
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        return new ShrinkCommand(context);
    }
}
