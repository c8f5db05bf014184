/*
 * Schedules an offline sync command that carries a copy of the given Bundle, wrapped so it can be
 * serialized. Two jobs count as equal when their wrapped extras are equal, and the hash follows
 * the same value.
 */
package ru.pelraro.sync;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.scheduling.Job;
import ru.pelraro.utils.serialization.SerializableBundle;

public class OfflineSyncJob extends Job {

    @NonNull
    private final SerializableBundle mExtra;

    public OfflineSyncJob(@NonNull Bundle extra) {
        super("OfflineSyncJob");
        mExtra = new SerializableBundle(extra);
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        // Each new command receives the value unwrapped from the stored copy of the extras.
        return new OfflineSyncCommand(context, mExtra.value());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OfflineSyncJob that = (OfflineSyncJob) o;

        return mExtra.equals(that.mExtra);

    }

    @Override
    public int hashCode() {
        return mExtra.hashCode();
    }
}
