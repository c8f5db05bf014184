/*
 * Merges a freshly received ordered list into the locally stored range it overlaps, and reports
 * every difference to a delegate that owns the stored data. merge first checks whether either end
 * of the new list is already stored, and fetches the matching stored range only when both ends
 * are. It then walks the two lists in step. A matching id is reported as changed or not changed. A
 * new element ordered no later than the stored one is inserted before it. Otherwise the stored
 * elements ordered before it are reported as deleted. Optional top and bottom trimming is handed
 * to the delegate before and after the walk.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "ContentMerger")
public class ContentMerger<T extends Identifier<?>> {

    /**
     * The delegate owns the stored data. Every removal and insertion is reported to it through the
     * hooks below.
     */
    public static abstract class ContentMergerDelegate<T extends Identifier<?>> {
        private final Comparator<T> mComparator;

        public ContentMergerDelegate() {
            // The default comparator casts elements to Comparable, so T must implement
            // Comparable<T> or compare throws ClassCastException.
            mComparator = new Comparator<T>() {
                @Override
                public int compare(T object1, T object2) {
                    return ((Comparable<T>) object1).compareTo(object2);
                }
            };
        }

        public ContentMergerDelegate(Comparator<T> comparator) {
            mComparator = comparator;
        }

        public abstract long getWholeDatasetSize();

        /**
         * Receives the first new element as the edge, or null when the incoming list is empty.
         */
        public abstract int removeTop(T firstInNewData);

        /**
         * Receives the last new element as the edge, or null when the incoming list is empty.
         */
        public abstract int removeBottom(T lastInNewData);

        /**
         * Called only when both ends of the new list were found locally. The returned list is used
         * as a working copy and is changed during the walk.
         */
        public abstract List<T> getCorrespondingRange(T firstNew, T lastNew, List<T> all);

        public abstract boolean hasElement(T element);

        /**
         * Returns whether the element is left untouched by the merge.
         */
        public boolean isSkipped(T element) {
            // During the walk, skipped stored elements are stepped over and never removed.
            return false;
        }

        public void onElementsDeleted(List<T> elements, int sequence) {

        }

        /**
         * rangeAtBase, like the other positions passed to these hooks, is the index in the working
         * stored list at that moment.
         */
        public void onElementChanged(T elementFromNetwork, T elementFromBase, int rangeAtBase) {

        }

        public void onElementAdded(T element, int rangeAtBase) {

        }

        public void onElementNotChanged(T elementFromNew, T elementFromBase, int rangeAtBase) {

        }

        public Comparator<T> getComparator() {
            return mComparator;
        }

        public void onMergeStarted(List<T> newData) {
        }

        public void onMergeCompleted() {
        }
    }

    private static final Log LOG = Log.getLog(ContentMerger.class);

    private final ContentMergerDelegate<T> mMergerDelegate;

    /**
     * Set once a merge call has run to its end without throwing.
     */
    private boolean mMerged;

    private final boolean mDeleteTopTail;

    private final boolean mDeleteBottomTail;

    public boolean isMerged() {
        return mMerged;
    }

    public ContentMergerDelegate<T> getMergerDelegate() {
        return mMergerDelegate;
    }

    public ContentMerger(boolean deleteTopTail, boolean deleteBottomTail, ContentMergerDelegate<T> merger) {
        this.mDeleteTopTail = deleteTopTail;
        this.mDeleteBottomTail = deleteBottomTail;
        this.mMergerDelegate = merger;
    }

    private List<T> removeTopTail(List<T> messages, T firstMessageInBase) {
        return removeUntilEq(messages, firstMessageInBase, 0);
    }

    private List<T> removeUntilEq(List<T> date, T firstMessageInBase, int startIndex) {
        List<T> removedMessages = new ArrayList<T>();
        while (date.size() > startIndex && !date.get(startIndex).equals(firstMessageInBase)) {
            if (!mMergerDelegate.isSkipped(date.get(startIndex))) {
                removedMessages.add(date.remove(startIndex));
            } else {
                startIndex++;
            }

        }
        return removedMessages;
    }

    private List<T> removeBottomTail(List<T> messages, int currentBaseIndex) {
        return removeUntilEq(messages, null, currentBaseIndex);
    }

    /**
     * The do-while handles the element at startIndex at least once, so startIndex must be below
     * the list size. For example, stored [a, b, X(skipped), c] with a new element c' ordered at c
     * removes a and b, steps over X, stops at c, and returns [a, b].
     */
    private List<T> removeEarlyMails(List<T> messages, T elementFromBase, int startIndex) {
        List<T> removedMessages = new ArrayList<T>();
        do {
            // remove base elements that come before the given element
            if (!mMergerDelegate.isSkipped(messages.get(startIndex))) {
                removedMessages.add(messages.remove(startIndex));
            } else {
                startIndex++;
            }
        } while (messages.size() > startIndex && (mMergerDelegate.isSkipped(messages.get(startIndex)) || isBeforeEdge(messages.get(startIndex), elementFromBase)));
        return removedMessages;
    }

    /**
     * Ties count as not after, so an element with the same ordering but a different id is inserted
     * before the stored one.
     */
    protected boolean isAfter(T element, T elementFromBase) {
        int compare = mMergerDelegate.getComparator().compare(element, elementFromBase);
        LOG.v("is after " + element + ", " + elementFromBase + " = " + compare + " means " + (compare > 0));
        return compare > 0;
    }

    private boolean isBeforeEdge(T element, T elementFromBase) {
        return mMergerDelegate.getComparator().compare(element, elementFromBase) < 0;
    }

    /**
     * Each non-empty merge is bracketed by onMergeStarted and onMergeCompleted. The completion
     * hook runs even if an exception escapes.
     */
    public boolean merge(final List<T> data) {
        // if no elements in network
        if (data.size() == 0) {
            LOG.d("received empty collection");
            if (mDeleteTopTail) {
                mMergerDelegate.removeTop(null);
            }
            if (mDeleteBottomTail) {
                mMergerDelegate.removeBottom(null);
            }
            mMerged = true;
            return true;
        }

        try {
            mMergerDelegate.onMergeStarted(data);
            // Each edge probe looks at up to six elements from its end. For 10 elements the top
            // probe checks indices 0 to 5 and the bottom probe checks 9 down to 4. For 3 elements
            // both probes check all three.
            T topEdge = hasEdgesLocally(data, true);
            T bottomEdge = hasEdgesLocally(data, false);
            List<T> dataFromBase;
            // if has edges locally, get corresponding range of messages
            if (topEdge != null && bottomEdge != null) {
                LOG.d("has corresponding range from " + topEdge + " to " + bottomEdge);
                dataFromBase = mMergerDelegate.getCorrespondingRange(data.get(0), data.get(data.size() - 1), data);
            } else {
                LOG.d("hasn't corresponding range from " + topEdge + " to " + bottomEdge);
                // With an empty working list, every new element takes the append path in doMerge.
                dataFromBase = new ArrayList<T>();
            }
            // doMerge is the left operand, so it always runs. Finding either edge alone also
            // counts as a change.
            boolean changed = doMerge(data, dataFromBase) || (topEdge != null || bottomEdge != null);
            mMerged = true;
            return changed;
        } finally {
            mMergerDelegate.onMergeCompleted();
        }
    }


    @Nullable
    private T hasEdgesLocally(List<T> messages, boolean top) {
        // Math.min caps the probe at index 5, and at the last index for shorter lists.
        int to = Math.min(messages.size() - 1, 5);
        T element;
        for (int i = 0; i <= to; i++) {
            element = messages.get(top ? i : messages.size() - i - 1);
            if (mMergerDelegate.hasElement(element)) {
                return element;
            }
        }
        return null;

    }

    private boolean doMerge(final List<T> messagesFromNetwork, List<T> dataFromBase) {
        // The two indices normally advance together at the end of the loop. Decrementing them
        // first makes the next pass compare the same new element against the adjusted stored
        // position.
        int currentBaseIndex = 0;
        int currentNewIndex = 0;
        boolean changes = false;
        if (mDeleteTopTail) {
            LOG.d("remove top tail");
            int removedTop = mMergerDelegate.removeTop(messagesFromNetwork.size() > 0 ? messagesFromNetwork.get(0) : null);
            LOG.d("removedTop: " + removedTop);
        }
        while (currentNewIndex < messagesFromNetwork.size()) {
            T messageFromNetwork = messagesFromNetwork.get(currentNewIndex);
            // Once either index reaches the working list's size, the remaining new elements go to
            // the append branch.
            if (currentNewIndex < dataFromBase.size() && currentBaseIndex < dataFromBase.size()) {
                // get message from base, passing over skipped ones
                T messageFromBase;
                // Steps over skipped stored elements. If all remaining ones are skipped,
                // currentBaseIndex ends equal to the size.
                do {
                    messageFromBase = dataFromBase.get(currentBaseIndex);
                } while (mMergerDelegate.isSkipped(messageFromBase) && dataFromBase.size() > ++currentBaseIndex);
                // in this case all left messages after skipped are new cause base already have touched min\max value
                if (currentBaseIndex >= dataFromBase.size()) {
                    // With the loop-end increments this retries the same new element. The stored
                    // index is then past the end, so the next pass appends it.
                    currentNewIndex--;
                } else if (messageFromNetwork.getId().equals(messageFromBase.getId())) {
                    // Ids match, so equals decides whether the content differs. Both outcomes set
                    // changes.
                    if (!messageFromNetwork.equals(messageFromBase)) {
                        //same mailid but data changed
                        mMergerDelegate.onElementChanged(messageFromNetwork, messageFromBase, currentBaseIndex);
                        changes = true;
                    } else {
                        mMergerDelegate.onElementNotChanged(messageFromNetwork, messageFromBase, currentBaseIndex);
                        changes = true;
                    }
                    // if message from network is not after message from base, insert it before base
                } else {
                    T localMessage = messageFromBase;
                    if (!isAfter(messageFromNetwork, localMessage)) {
                        // The insert shifts the stored element right. After both increments, the
                        // stored index points at that same element again for the next new element.
                        addElement(dataFromBase, currentBaseIndex, messageFromNetwork);
                        changes = true;
                    } else {
                        // The stored index passed to onElementsDeleted is the position where
                        // removal started. Both indices are stepped back so the same new element
                        // is compared against the stored element that now sits at that position.
                        mMergerDelegate.onElementsDeleted(removeEarlyMails(dataFromBase, messageFromNetwork, currentBaseIndex), currentBaseIndex);
                        currentNewIndex--;
                        currentBaseIndex--;
                        changes = true;
                    }
                }
            } else {
                // base have less values than data from network
                // insert into the end
                addElement(dataFromBase, Math.min(currentBaseIndex, dataFromBase.size()), messageFromNetwork);
                changes = true;
            }
            currentNewIndex++;
            currentBaseIndex++;
        }
        if (mDeleteBottomTail) {
            LOG.d("remove bottom tail");
            int removedBottom = mMergerDelegate.removeBottom(messagesFromNetwork.size() > 0 ? messagesFromNetwork.get(messagesFromNetwork.size() - 1) : null);
            LOG.d("removedBottom: " + removedBottom);
        }
        // With no recorded change, the result is true only when the whole stored dataset has as
        // many elements as the new list.
        return changes ? true : (mMergerDelegate.getWholeDatasetSize() - messagesFromNetwork.size()) == 0;
    }

    private void addElement(List<T> messages, int posMessageFromNetwork, T messageFromNetwork) {
        // Inserts into the working list first, so the position reported to the delegate matches
        // that list.
        messages.add(posMessageFromNetwork, messageFromNetwork);
        mMergerDelegate.onElementAdded(messageFromNetwork, posMessageFromNetwork);
    }

}
