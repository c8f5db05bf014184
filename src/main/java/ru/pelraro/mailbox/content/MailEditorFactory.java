/*
 * Records which kind of mail item an operation targets and the ids of those items, and only later
 * turns them into an editor taken from a CommonDataManager. Messages and threads are edited
 * straight by id. Meta-threads are first picked out of the meta-thread manager's cache by matching
 * their folder id against the stored ids.
 */
package ru.pelraro.mailbox.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.ctrl.dialogs.EntityAction;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The editor factory of a mail list's operations: it keeps only the kind of items and their ids
 * (message ids, thread ids, or the folder ids of meta-threads), so it survives being put into a
 * dialog's arguments, and builds the editor from the data manager when the operation runs.
 */
public class MailEditorFactory implements EditorFactory {

    private static final long serialVersionUID = 6029348570342815237L;

    private final EntityAction.Entity mEntity;
    private final String[] mIds;

    public MailEditorFactory(EntityAction.Entity entity, String[] ids) {
        mEntity = entity;
        // A private copy, so later changes to the caller's array cannot alter the factory. A null
        // array becomes an empty one, so every path below sees no items rather than null.
        mIds = ids != null ? ids.clone() : new String[0];
    }

    /**
     * Messages go to the message manager, threads to the thread manager (threads of the current
     * folder), meta-threads to the meta-thread manager (those of the cache whose folder id is
     * listed).
     */
    @Override
    public Editor<? extends Editor<?>> edit(CommonDataManager dataManager) {
        switch (mEntity) {
            case THREAD:
                return dataManager.getThreadManager().edit(getIds());
            case META_THREAD:
                MetaThreadManager manager = dataManager.getMetaThreadManager();
                return manager.edit(selectMetaThreads(manager.getMetaThreadsFromCache()));
            case MESSAGE:
            // MESSAGE and any entity value without its own case fall through to the message
            // manager.
            default:
                return dataManager.getMessageManager().edit(getIds());
        }
    }

    private List<MetaThread> selectMetaThreads(List<MetaThread> all) {
        // Ids are matched as text, so a meta-thread with folder id 5 is picked for "5" but not for
        // "05". Duplicate ids collapse in the set, and the cache order of the meta-threads is
        // kept.
        Set<String> folderIds = new HashSet<>(Arrays.asList(mIds));
        List<MetaThread> selected = new ArrayList<>();
        for (MetaThread metaThread : all) {
            if (folderIds.contains(String.valueOf(metaThread.getFolderId()))) {
                selected.add(metaThread);
            }
        }
        return selected;
    }

    @Override
    public EntityAction.Entity getEntity() {
        return mEntity;
    }

    @Override
    public String[] getIds() {
        // A copy again, so callers cannot change the ids the factory will later use.
        return mIds.clone();
    }

    @Override
    public String toString() {
        return "MailEditorFactory{" + mEntity + ", ids=" + Arrays.toString(mIds) + '}';
    }
}
