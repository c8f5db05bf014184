/*
 * Keeps pending radar events in one file, radar_events, in the radar directory, written with Java
 * serialization. A save command reads the stored collection, appends the new events and rewrites
 * the whole file; a load command reads the file and deletes it afterwards. Both commands run
 * through the FILE_IO executor and hold one lock shared by all store commands, so a load cannot
 * fall between a save's read and its write. The store itself is a lazily created singleton.
 */
package ru.pelraro.util.radar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ru.pelraro.AttachFileCache;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.LikeCallbacks;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.StreamUtils;

@LogConfig(logLevel = Level.D, logTag = "RadarEventStore")
public class RadarEventStoreImpl implements RadarEventStore {
    private static final Log log = Log.getLog(RadarEventStoreImpl.class);

    private final Context context;

    private static RadarEventStore instance;

    /**
     * Only the first call's context is kept; later contexts are ignored once the instance exists.
     */
    public static synchronized RadarEventStore getInstance(Context context) {
        if (instance == null) {
            instance = new RadarEventStoreImpl(context);
        }
        return instance;
    }

    private RadarEventStoreImpl(Context context) {
        this.context = context;
        try {
            // A failure here is only logged, so later saves may fail to open the file and report
            // false.
            FileUtils.ensureDirectory(AttachFileCache.from(context).getRadarDir());
        } catch (IOException e) {
            log.e("cant create radar log dir", e);
        }
    }

    @Override
    public Command<Collection<RadarEvent>, Boolean> createSaveCommand(Collection<RadarEvent> events) {
        return new WriteEventsCommand(context, events);
    }

    @Override
    public Command<?, Collection<RadarEvent>> createLoadCommand() {
        // The true argument makes the load delete the file after reading, so each stored event is
        // returned by at most one load.
        return new ReadEventsCommand(context, true);
    }

    private static abstract class BaseStoreCommand<P, R> extends Command<P, R> {
        /**
         * Static, so save and load commands serialize on the same lock, not just commands of one
         * type.
         */
        private static final Lock lock = new ReentrantLock();
        private final Context context;

        BaseStoreCommand(Context context, P params) {
            super(params);
            this.context = context;
        }

        @Override
        @Nullable
        protected final R onExecute(CommandContext commandContext) {
            try {
                lock.lock();
                // perform runs only while the lock is held, and the lock is released even if it
                // throws.
                return perform();
            } finally {
                lock.unlock();
            }
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext context) {
            // Store commands are queued on the executor named FILE_IO.
            return context.getSingleCommandExecutor("FILE_IO");
        }

        protected Context getContext() {
            return context;
        }

        @NonNull
        @Override
        protected LikeCallbacks getReusePolicy() {
            return new LikeCallbacks.Default();
        }

        protected abstract R perform();
    }

    private static class ReadEventsCommand extends BaseStoreCommand<Boolean, Collection<RadarEvent>> {

        ReadEventsCommand(Context context, boolean deleteAfterRead) {
            super(context, deleteAfterRead);
        }

        @Override
        protected Collection<RadarEvent> perform() {
            return readEvents();
        }

        protected Collection<RadarEvent> readEvents() {
            Collection<RadarEvent> events = RadarEventStoreImpl.readEvents(getContext());
            if (getParams() == true) {
                deleteEvents(getContext());
            }
            return events;
        }
    }

    private static class WriteEventsCommand extends BaseStoreCommand<Collection<RadarEvent>, Boolean> {

        WriteEventsCommand(Context context, Collection<RadarEvent> events) {
            super(context, events);
        }

        @Override
        protected Boolean perform() {
            return writeEvents();
        }

        protected Boolean writeEvents() {
            // Example: three events stored and two flushed leave a rewritten file holding five,
            // the stored ones first.
            Collection<RadarEvent> newEvents = getParams();
            Collection<RadarEvent> events = RadarEventStoreImpl.readEvents(getContext());
            events.addAll(newEvents);
            return RadarEventStoreImpl.writeEvents(getContext(), events);
        }
    }

    private static Collection<RadarEvent> readEvents(Context context) {
        Collection<RadarEvent> events = new ArrayList<>();
        ObjectInputStream input = null;
        try {
            File file = getEventsFile(context);
            input = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            // Whatever collection was serialized is returned; a missing file is the normal state
            // before the first save or after a load and yields an empty list, as does any read
            // error.
            events = (Collection<RadarEvent>) input.readObject();
        } catch (FileNotFoundException e) {
            // it's ok
        } catch (Exception e) {
            log.e("Got unexpected exception while reading events: ", e);
        } finally {
            StreamUtils.closeQuietly(input);
        }
        return events;
    }

    private static Boolean writeEvents(Context context, Collection<RadarEvent> events) {
        File file = getEventsFile(context);

        boolean result = true;
        ObjectOutputStream output = null;
        try {
            output = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            output.writeObject(events);
            output.flush();

        } catch (Exception e) {
            log.e("Got unexpected exception while persisting events: ", e);
            try {
                // A failed write may leave a truncated file, so it is removed, which also discards
                // the events that were stored before this save.
                file.delete();
            } catch (Exception ignored) {
            }
            result = false;
        } finally {
            StreamUtils.closeQuietly(output);
        }
        return result;
    }

    private static boolean deleteEvents(Context context) {
        File file = getEventsFile(context);
        // Returns false when there was no file to delete.
        return file.exists() && file.delete();
    }

    @NonNull
    private static File getEventsFile(Context context) {
        // Fixed name, so every save and load touches the same single file.
        return new File(AttachFileCache.from(context).getRadarDir(), "radar_events");
    }
}
