/*
 * Holds the undo data for one database change and runs it back on request. setUndoHolder stores
 * the data and tells current listeners it is prepared. undo tells listeners it is running, clears
 * the holder and executes an UndoDbCmd through the RequestArbiter taken from the context. flush
 * drops the holder, reports cancellation and removes all listeners. The listener list is guarded
 * by a ReentrantLock, and notifications walk it from the last added listener to the first.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.database.UndoDbCmd;
import ru.pelraro.mailbox.cmd.database.UndoHolder;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "UndoableImpl")
public class UndoableImpl<T> implements Undoable {
    public static final Log LOG = Log.getLog(UndoableImpl.class);
    private UndoHolder undoHolder;
    private final Class<T> dataClass;
    private final List<UndoPreparedListener> listeners;
    private final Lock lock;
    private final Context context;

    public UndoableImpl(Context context, Class<T> dataClass) {
        this.dataClass = dataClass;
        listeners = new ArrayList<>();
        lock = new ReentrantLock();
        this.context = context;
    }

    public void setUndoHolder(UndoHolder undoHolder) {
        // A null holder is ignored, so this cannot clear an existing holder.
        if (undoHolder != null) {
            this.undoHolder = undoHolder;
            // addListener does not replay this event, so listeners added after the holder arrives
            // never hear prepared.
            if (!listeners.isEmpty()) {
                notifyUndoPrepared();
            }
        }
    }

    private void notifyUndoPrepared() {
        try {
            lock.lock();
            // The lock is reentrant, so a listener on the same thread may call addListener or
            // removeListener from its callback without blocking.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onUndoPrepared();
            }
        } finally {
            lock.unlock();
        }
    }

    private void notifyUndoCancelled() {
        try {
            lock.lock();
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onUndoCancelled();
            }
        } finally {
            lock.unlock();
        }
    }

    private void notifyUndoRun() {
        try {
            lock.lock();
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onUndoRun(context);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void undo() {
        LOG.d("Undo executed");
        // Does nothing until a holder has been set, or after a flush or an undo.
        if (undoHolder != null) {
            // Listeners hear the undo before the database command is built and started.
            notifyUndoRun();
            UndoDbCmd<T> undoDbCmd = new UndoDbCmd<>(context, dataClass, undoHolder);
            undoHolder = null;
            // Runs on the arbiter obtained from the stored context.
            undoDbCmd.execute(RequestArbiter.fromContext(context));
        }
    }

    @Override
    public void flush() {
        LOG.d("Undo flushed");
        undoHolder = null;
        if (!listeners.isEmpty()) {
            notifyUndoCancelled();
            // After a flush no listeners remain, so a later holder is reported only to listeners
            // added again.
            clearListeners();
        }
    }

    @Override
    public void addListener(UndoPreparedListener listener) {
        try {
            lock.lock();
            // Null listeners and ones already present by equals are skipped.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void removeListener(UndoPreparedListener listener) {
        try {
            lock.lock();
            listeners.remove(listener);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void clearListeners() {
        try {
            lock.lock();
            listeners.clear();
        } finally {
            lock.unlock();
        }
    }
}
