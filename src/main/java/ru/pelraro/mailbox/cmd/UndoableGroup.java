/*
 * Combines several Undoables so they act as one. undo and flush are passed to each member in the
 * order added, then reported to the group's own listeners. A shared UndoPreparedCounter is
 * registered on every member. The group reports itself prepared when the number of prepared
 * signals reaches the current member count. Copy-on-write lists let members and listeners be added
 * while a notification loop is running.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class UndoableGroup implements Undoable {
    private final List<Undoable> undoables = new CopyOnWriteArrayList<>();
    private final List<UndoPreparedListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Counts prepared signals from all members. It is never reset, so a member that reports twice
     * counts twice.
     */
    private AtomicInteger preparedCount = new AtomicInteger(0);
    private final UndoPreparedListener preparedCounter = new UndoPreparedCounter();
    private final Context context;

    public UndoableGroup(@NonNull Context context) {
        this.context = context;
    }

    public void addUndoable(@NonNull Undoable undoable) {
        undoables.add(undoable);
        // Hooks the member into the group's prepared count; removing listeners from a member would
        // break this.
        undoable.addListener(preparedCounter);
    }

    @Override
    public void addListener(UndoPreparedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(UndoPreparedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void clearListeners() {
        listeners.clear();
    }

    @Override
    public void undo() {
        for (Undoable undoable : undoables) {
            undoable.undo();
        }
        notifyUndoRun();
    }

    @Override
    public void flush() {
        for (Undoable undoable : undoables) {
            undoable.flush();
        }
        // Members are flushed before group listeners hear of the cancellation.
        notifyUndoCancelled();
    }

    private void notifyUndoPrepared() {
        for (UndoPreparedListener listener : listeners) {
            listener.onUndoPrepared();
        }
    }

    private void notifyUndoCancelled() {
        for (UndoPreparedListener listener : listeners) {
            listener.onUndoCancelled();
        }
    }

    private void notifyUndoRun() {
        for (UndoPreparedListener listener : listeners) {
            listener.onUndoRun(context);
        }
    }


    // Reports the group as prepared once every added undoable is prepared.
    private class UndoPreparedCounter implements UndoPreparedListener {
        private static final long serialVersionUID = 5297254827592246249L;

        @Override
        public void onUndoPrepared() {
            // Compares against the size at callback time. For example, with two members the second
            // prepared call makes the count 2, which equals size 2, so the group fires. If a third
            // member is added later, its own prepared call makes the count 3 and the group fires
            // again.
            if (preparedCount.incrementAndGet() == undoables.size()) {
                notifyUndoPrepared();
            }
        }

        /**
         * Member cancel and run events are ignored; the group sends its own from flush and undo.
         */
        @Override
        public void onUndoCancelled() {

        }

        @Override
        public void onUndoRun(@NonNull Context context) {

        }
    }


}
