/*
 * Collects counter deltas for messages, unread and flagged in three parallel Deltas, each keyed
 * both by thread-in-folder and by folder alone, while a set records which thread-folder pairs were
 * touched. addCounts feeds all three at once, and changeState is addCounts with no message delta.
 * Readers take the touched pairs, the folders and the deltas to apply them.
 */
package ru.pelraro.mailbox.cmd;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Counter changes an operation on messages causes, per thread in a folder and per folder: how many
 * messages, unread and flagged messages each gains or loses.
 */
public class ThreadChanges {

    /**
     * Holds only pairs with a non-null thread id; repeats collapse through ThreadFolderKey's
     * equality.
     */
    private final Set<ThreadFolderKey> mThreadFolders = new HashSet<>();
    private final Deltas mMessagesCountDeltas = new Deltas();
    private final Deltas mUnreadCountDeltas = new Deltas();
    private final Deltas mFlaggedCountDeltas = new Deltas();

    /**
     * Records messages of a thread entering (positive counts) or leaving (negative counts) a
     * folder. A message outside any thread (null thread id) changes the folder's counters only.
     */
    public void addCounts(String threadId, long folderId, int messages, int unread, int flagged) {
        if (threadId != null) {
            mThreadFolders.add(new ThreadFolderKey(threadId, folderId));
        }
        mMessagesCountDeltas.add(threadId, folderId, messages);
        mUnreadCountDeltas.add(threadId, folderId, unread);
        mFlaggedCountDeltas.add(threadId, folderId, flagged);
    }

    /**
     * Records a change of the unread or flagged state of a message that stays where it is.
     */
    public void changeState(String threadId, long folderId, int unreadDelta, int flaggedDelta) {
        // Because it still goes through addCounts, the folder gets a message-count entry of zero,
        // so isEmpty turns false and the folder appears in getFolderIds.
        addCounts(threadId, folderId, 0, unreadDelta, flaggedDelta);
    }

    public boolean hasThreads() {
        return !mThreadFolders.isEmpty();
    }

    public boolean isEmpty() {
        // Empty means no change was recorded at all, not that the deltas sum to zero: a move out
        // and back in leaves a zero entry and still counts.
        return mMessagesCountDeltas.mFolderDeltas.isEmpty();
    }

    public Set<ThreadFolderKey> getThreadFolders() {
        return mThreadFolders;
    }

    public Collection<Long> getFolderIds() {
        return mMessagesCountDeltas.mFolderDeltas.keySet();
    }

    public Deltas getMessagesCountDeltas() {
        return mMessagesCountDeltas;
    }

    public Deltas getUnreadCountDeltas() {
        return mUnreadCountDeltas;
    }

    public Deltas getFlaggedCountDeltas() {
        return mFlaggedCountDeltas;
    }

    public static class Deltas {
        private final Map<ThreadFolderKey, Integer> mThreadDeltas = new HashMap<>();
        private final Map<Long, Integer> mFolderDeltas = new HashMap<>();

        /**
         * Deltas add up per key. For example, -2 then +2 for thread t1 in folder 5 leaves 0 for
         * the pair and 0 for folder 5, with both entries kept. A null thread id changes the folder
         * only.
         */
        void add(String threadId, long folderId, int delta) {
            if (threadId != null) {
                mThreadDeltas.put(new ThreadFolderKey(threadId, folderId), getThreadDelta(threadId, folderId) + delta);
            }
            mFolderDeltas.put(folderId, getFolderDelta(folderId) + delta);
        }

        public int getThreadDelta(String threadId, long folderId) {
            Integer delta = mThreadDeltas.get(new ThreadFolderKey(threadId, folderId));
            return delta == null ? 0 : delta;
        }

        public int getFolderDelta(long folderId) {
            Integer delta = mFolderDeltas.get(folderId);
            return delta == null ? 0 : delta;
        }
    }

    public static class ThreadFolderKey {
        private final String mThreadId;
        private final long mFolderId;

        public ThreadFolderKey(String threadId, long folderId) {
            mThreadId = threadId;
            mFolderId = folderId;
        }

        public String getThreadId() {
            return mThreadId;
        }

        public long getFolderId() {
            return mFolderId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            ThreadFolderKey that = (ThreadFolderKey) o;
            return mFolderId == that.mFolderId && (mThreadId == null ? that.mThreadId == null : mThreadId.equals(that.mThreadId));
        }

        @Override
        public int hashCode() {
            // Combines the thread id's hash with the long's usual fold of its high and low halves,
            // matching equals, which also treats two null thread ids as equal.
            return 31 * (mThreadId != null ? mThreadId.hashCode() : 0) + (int) (mFolderId ^ (mFolderId >>> 32));
        }
    }
}
