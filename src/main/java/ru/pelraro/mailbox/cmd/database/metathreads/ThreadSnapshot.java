/*
 * Holds one account's folders, where index i in the three lists describes one folder. The
 * constructor rejects lists of unequal length with IllegalArgumentException.
 */
package ru.pelraro.mailbox.cmd.database.metathreads;

import java.util.List;

/**
 * The folders of a mass meta-thread operation, each with the newest message id and the time the
 * operation saw, in parallel lists.
 */
public class ThreadSnapshot {

    private final String mAccount;
    private final List<Long> mFolderIds;
    private final List<String> mLastMessageIds;
    private final List<Long> mDates;

    public ThreadSnapshot(String account, List<Long> folderIds, List<String> lastMessageIds, List<Long> dates) {
        if (folderIds.size() != lastMessageIds.size() || folderIds.size() != dates.size()) {
            throw new IllegalArgumentException("Folder ids, last message ids and dates must be parallel");
        }
        mAccount = account;
        // The lists are kept as passed, not copied, so a caller changing them afterwards changes
        // the snapshot.
        mFolderIds = folderIds;
        mLastMessageIds = lastMessageIds;
        mDates = dates;
    }

    public String getAccount() {
        return mAccount;
    }

    public List<Long> getFolderIds() {
        return mFolderIds;
    }

    public List<String> getLastMessageIds() {
        return mLastMessageIds;
    }

    public List<Long> getDates() {
        return mDates;
    }
}
