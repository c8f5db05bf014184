/*
 * Keys snapshots by table name in a LinkedHashMap, so getSnapshots returns tables in the order
 * they were first saved. Every method is synchronized, so commands on different threads can save
 * into one holder.
 */
package ru.pelraro.mailbox.cmd.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of each table as they were before an operation, in the order they were saved. The first
 * snapshot of a table wins, so a row saved twice is restored to its oldest state.
 */
public class UndoHolder {

    private final Map<String, Snapshot<?>> mSnapshots = new LinkedHashMap<>();

    public UndoHolder() {
    }

    /**
     * The list of rows is copied, so later changes to the caller's list don't reach the snapshot,
     * though the row objects themselves are shared. Later saves for the same table are ignored.
     */
    synchronized <E> void save(String tableName, Class<E> entityClass, List<E> rows) {
        Snapshot<?> snapshot = mSnapshots.get(tableName);
        if (snapshot == null) {
            mSnapshots.put(tableName, new Snapshot<>(entityClass, new ArrayList<>(rows)));
        }
    }

    /**
     * Takes over the snapshots of another holder, for tables this one has not saved yet.
     */
    public synchronized void merge(UndoHolder other) {
        // Reads the other holder's map through copy, under that holder's lock, so the loop doesn't
        // race with saves into it. Tables already saved here keep their own snapshot.
        for (Map.Entry<String, Snapshot<?>> entry : other.copy().entrySet()) {
            if (!mSnapshots.containsKey(entry.getKey())) {
                mSnapshots.put(entry.getKey(), entry.getValue());
            }
        }
    }

    private synchronized Map<String, Snapshot<?>> copy() {
        return new LinkedHashMap<>(mSnapshots);
    }

    synchronized List<Snapshot<?>> getSnapshots() {
        // Returns a new list on each call, so callers can iterate while others save.
        return new ArrayList<>(mSnapshots.values());
    }

    public synchronized boolean isEmpty() {
        return mSnapshots.isEmpty();
    }

    static class Snapshot<E> {
        private final Class<E> mEntityClass;
        private final List<E> mRows;

        Snapshot(Class<E> entityClass, List<E> rows) {
            mEntityClass = entityClass;
            mRows = rows;
        }

        Class<E> getEntityClass() {
            return mEntityClass;
        }

        List<E> getRows() {
            // Gives a read-only view; the list is never changed after construction.
            return Collections.unmodifiableList(mRows);
        }
    }
}
