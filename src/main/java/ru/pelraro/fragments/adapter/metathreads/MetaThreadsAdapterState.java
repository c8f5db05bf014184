/*
 * Tracks which meta threads are selected and whether the list is in edit mode, and survives Java
 * serialization. Selection is kept twice: as MetaThread objects, which are transient, and as
 * folder ids, which are serialized. After a restore only the ids are left. syncWithNewMetaThreads
 * then rebuilds the thread set from a fresh list and drops ids that are no longer present.
 */
package ru.pelraro.fragments.adapter.metathreads;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.mailbox.content.MetaThread;

public class MetaThreadsAdapterState implements Serializable {
    private static final long serialVersionUID = -7605983508153984360L;

    /**
     * Transient, so after deserialization this set starts empty and isSelected returns false until
     * a sync.
     */
    private transient Set<MetaThread> selectedThreads = new HashSet<MetaThread>();
    /**
     * Serialized; getSelectionLength counts this set, so two selected threads sharing a folder id
     * count once.
     */
    private Set<Long> mSelectedMetaThreadsFolders = new HashSet<Long>();
    private boolean mInEditMode;

    public void select(@NonNull MetaThread thread) {
        selectedThreads.add(thread);
        mSelectedMetaThreadsFolders.add(thread.getFolderId());
    }

    /**
     * Removes the folder id even if another selected thread shares it, and that other thread stays
     * in the thread set.
     */
    void unselect(@NonNull MetaThread thread) {
        selectedThreads.remove(thread);
        mSelectedMetaThreadsFolders.remove(thread.getFolderId());
    }

    public void unselectAll() {
        selectedThreads.clear();
        mSelectedMetaThreadsFolders.clear();
    }

    /**
     * Returns a copy, so callers can change the list without affecting the selection.
     */
    List<MetaThread> getSelectedMetaThreads() {
        return new ArrayList<MetaThread>(selectedThreads);
    }

    int getSelectionLength() {
        return mSelectedMetaThreadsFolders.size();
    }

    public boolean isSelected(@NonNull MetaThread thread) {
        return selectedThreads.contains(thread);
    }

    /**
     * Example: ids {1, 2, 5} with new threads in folders 1, 3 and 5 leaves ids {1, 5} and selects
     * those two threads. Calling it with an empty list clears the whole selection.
     */
    void syncWithNewMetaThreads(@NonNull List<MetaThread> metaThreads) {
        selectedThreads.clear();
        Set<Long> intersection = new HashSet<Long>();
        for (MetaThread thread : metaThreads) {
            if (mSelectedMetaThreadsFolders.contains(thread.getFolderId())) {
                intersection.add(thread.getFolderId());
                selectedThreads.add(thread);
            }
        }
        mSelectedMetaThreadsFolders = intersection;
    }

    void enterEditMode() {
        mInEditMode = true;
    }

    void leaveEditMode() {
        mInEditMode = false;
    }

    boolean isInEditMode() {
        return mInEditMode;
    }

    /**
     * Java serialization calls this hook; the default read restores the id set and the edit-mode
     * flag first.
     */
    private void readObject(ObjectInputStream input) throws IOException, ClassNotFoundException {
        input.defaultReadObject();
        // the transient thread set is not serialized, start with an empty one
        selectedThreads = new HashSet<MetaThread>();
    }
}
