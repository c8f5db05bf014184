/*
 * Tracks the Detachable callbacks of one owner and carries them through its lifecycle. attach
 * first restores saved entries from a Bundle, then attaches every entry to the owner. detach
 * detaches them all, and save writes the recoverable entries back to a Bundle. Each entry has two
 * flags: SingleDetach drops it at the next detach, and Recoverable makes save include it. Entries
 * are equal when their Detachable is equal, so adding the same callback twice keeps the first
 * entry and its flags. remove moves a callback to a completed list; those callbacks are still
 * detached on each detach until clear empties both lists.
 */
package ru.pelraro.mailbox.content;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.fragments.mailbox.DetachableExtractor;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "DetachableWatcher")
public class DetachableWatcher<T> implements AccessStateVisitorAcceptor
{
    private static final Log LOG = Log.getLog(DetachableWatcher.class);

    /**
     * Bundle key under which save stores the holder and from which handleBundle reads it back.
     */
    private final String EXTRA_CALLBACKS = "access_callback";
    private final List<DetachableEntry<T>> mCallbacks = new ArrayList<DetachableEntry<T>>();
    /**
     * Callbacks passed to remove; they no longer take part in attach, save or visiting, but detach
     * still detaches them.
     */
    private final List<DetachableEntry<T>> mCompletedCallbacks = new ArrayList<DetachableEntry<T>>();

    private List<DetachableEntry<T>> getCallbacks()
    {
        return mCallbacks;
    }

    public void attach(T owner, Bundle extras)
    {
        // A null Bundle skips restoring, but the entries already in the list are still attached
        // below.
        if (extras != null)
        {
            handleBundle(extras);
        }
        // This runs after restoring, so entries read from the Bundle are attached to the owner as
        // well.
        for (DetachableEntry<T> callback : mCallbacks)
        {
            callback.getDetachable().onAttach(owner);
            LOG.d("restore and add callback + '" + callback + "' to list");
        }
    }

    private void handleBundle(Bundle extras)
    {
        LOG.d("serialize detachable callbacks");
        // If the key is missing, the result is null and nothing is restored; restored entries go
        // through add, so one equal to an entry already in the list is skipped.
        DetachableHolder<T> detachableHolder = (DetachableHolder<T>) extras.getSerializable(EXTRA_CALLBACKS);
        if (detachableHolder != null)
        {
            for (DetachableEntry<T> detachable : detachableHolder.mDetachables)
            {
                LOG.d("restore and add callback + '" + detachable + "' to list");
                // Restored entries keep the SingleDetach and Recoverable flags they were saved with.
                add(detachable.getDetachable(), detachable.getSingleDetach(), detachable.getRestorable());
            }
        }
    }

    public void save(Bundle bundle)
    {
        LOG.d("serialize detachable callbacks");
        // Only Recoverable entries are written, wrapped in a fresh list, so later adds or removals
        // in mCallbacks do not change what was saved.
        bundle.putSerializable(EXTRA_CALLBACKS, new DetachableHolder(getRestorableCallbacks()));
    }

    private List<DetachableEntry<T>> getRestorableCallbacks()
    {
        List<DetachableEntry<T>> callbacks = new ArrayList<DetachableEntry<T>>();
        for (DetachableEntry<T> entry : mCallbacks)
        {
            if (entry.getRestorable().isRecoverable())
            {
                LOG.d("Callback " + entry.getDetachable() + " is going to be serialized");
                callbacks.add(entry);
            }
        }
        return callbacks;
    }

    public void detach()
    {
        // An explicit iterator lets single-detach entries be removed while looping. Every entry
        // gets onDetach before the flag is checked, so removed entries are detached too.
        for (Iterator<DetachableEntry<T>> iterator = mCallbacks.iterator(); iterator.hasNext();)
        {
            DetachableEntry<T> detachable = iterator.next();
            LOG.d("detach callback = " + detachable.getDetachable());
            detachable.getDetachable().onDetach();
            if (detachable.getSingleDetach().isSingleDetach())
            {
                LOG.d("remove callback = " + detachable.getDetachable());
                iterator.remove();
            }
        }
        // Removed callbacks are detached on every call, because nothing but clear empties this
        // list.
        for (DetachableEntry<T> completedCallback : mCompletedCallbacks)
        {
            completedCallback.getDetachable().onDetach();
        }
    }

    private static <T> void validateDetachable(Detachable<T> detachable)
    {
        // Rejects a detachable with no owner reference, such as a DetachableCompleteListener built
        // with null or already detached.
        if (detachable.isEmpty())
        {
            throw new IllegalArgumentException(
                    "Dangerous! Detachable = " + detachable + " class = " + detachable.getClass() + " without reference!");
        }
    }

    public final void add(Intent intent, DetachableExtractor<T> detachableExtractor)
    {
        for (Detachable<T> detachable : detachableExtractor.extractDetachables(intent))
        {
            // Each extracted item must be a TransitionAccessEvent; the first one that is not
            // throws, and the items before it stay added. They go through the private add, so the
            // empty-reference check is skipped and the default flags apply.
            if (!(detachable instanceof TransitionAccessEvent))
            {
                throw new IllegalArgumentException("detachable = " + detachable + " must be extended from TransitionAccessEvent. Current class = " + detachable.getClass());
            }
            add(detachable);
        }
    }

    public Detachable<T> addOrThrow(Detachable<T> detachable)
    {
        validateDetachable(detachable);
        // Default flags: the entry is kept across detaches and written by save.
        return add(detachable, new SingleDetach.False(), new Recoverable.True());
    }

    public Detachable<T> addOrThrow(Detachable<T> detachable, Recoverable restorable)
    {
        validateDetachable(detachable);
        return add(detachable, restorable);
    }

    public Detachable<T> addOrThrow(Detachable<T> detachable, SingleDetach singleDetach, Recoverable restorable)
    {
        validateDetachable(detachable);
        return add(detachable, singleDetach, restorable);
    }

    private Detachable<T> add(Detachable<T> detachable)
    {
        return add(detachable, new SingleDetach.False(), new Recoverable.True());
    }

    private Detachable<T> add(Detachable<T> detachable , Recoverable restorable)
    {
        return add(detachable, new SingleDetach.False(), restorable);
    }

    private Detachable<T> add(Detachable<T> detachable, SingleDetach singleDetach, Recoverable restorable)
    {
        DetachableEntry<T> entry = new DetachableEntry<T>(detachable, singleDetach, restorable);
        // contains relies on DetachableEntry.equals, which compares only the Detachable. Adding
        // the same callback again with other flags therefore keeps the original entry, and the
        // passed detachable is returned either way.
        if (!mCallbacks.contains(entry))
        {
            LOG.d("add detachable" + entry.getDetachable());
            mCallbacks.add(entry);
        }
        return detachable;
    }

    public boolean contains(DetachableEntry<T> detachable)
    {
        return mCallbacks.contains(detachable);
    }

    protected DetachableEntry<T> get(int i)
    {
        return getCallbacks().get(i);
    }

    protected int indexOf(DetachableEntry<T> detachable)
    {
        return getCallbacks().indexOf(detachable);
    }

    public void remove(Detachable<T> detachable)
    {
        LOG.d("remove detachable = " + detachable);
        mCompletedCallbacks.add(new DetachableEntry<T>(detachable));
        // The wrapper's flags do not matter, since equality ignores them. A callback that was
        // never added still lands on the completed list.
        mCallbacks.remove(new DetachableEntry<T>(detachable));
    }

    public void clear()
    {
        LOG.d("clear detachables");
        mCallbacks.clear();
        mCompletedCallbacks.clear();
    }

    public int size()
    {
        return mCallbacks.size();
    }

    @Override
    public void acceptVisitor(Visitor visitor)
    {
        // Visits entries in insertion order and skips the completed list.
        for (DetachableEntry<T> entry : mCallbacks)
        {
            entry.acceptVisitor(visitor);
        }
    }

    /**
     * Pairs a Detachable with its two flags. It is serializable so save can put it in a Bundle,
     * which means the Detachable, SingleDetach and Recoverable objects must all serialize too.
     */
    static class DetachableEntry<T> implements Serializable, AccessStateVisitorAcceptor
    {
        private static final long serialVersionUID = -4169745635089849L;
        private final Detachable<T> mDetachable;
        private final SingleDetach mSingleDetach;
        private final Recoverable mRestorable;

        DetachableEntry(Detachable<T> detachable, SingleDetach singleDetach, Recoverable restorable)
        {
            mDetachable = detachable;
            mSingleDetach = singleDetach;
            mRestorable = restorable;
        }

        DetachableEntry(Detachable<T> detachable)
        {
            this(detachable, new SingleDetach.False(), new Recoverable.True());
        }

        public Detachable<T> getDetachable()
        {
            return mDetachable;
        }

        public SingleDetach getSingleDetach()
        {
            return mSingleDetach;
        }

        public Recoverable getRestorable()
        {
            return mRestorable;
        }

        @Override
        public void acceptVisitor(Visitor visitor)
        {
            // Detachables that do not accept visitors are skipped without error.
            if (mDetachable instanceof AccessStateVisitorAcceptor)
            {
                ((AccessStateVisitorAcceptor) mDetachable).acceptVisitor(visitor);
            }
        }

        @Override
        public boolean equals(Object o)
        {
            // Only the wrapped Detachable counts, with hashCode matching; this is what lets remove
            // and contains find an entry through a freshly built wrapper.
            if (o != null && o instanceof DetachableEntry)
            {
                return mDetachable.equals(((DetachableEntry<T>) o).getDetachable());
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            return mDetachable.hashCode();
        }
    }

    /**
     * Serializable wrapper stored in the Bundle; it holds the collection it is given rather than a
     * copy.
     */
    static class DetachableHolder<T> implements Serializable
    {
        private static final long serialVersionUID = -1169369815253089849L;
        public final Collection<DetachableEntry<T>> mDetachables;

        DetachableHolder(Collection<DetachableEntry<T>> attachables)
        {
            mDetachables = attachables;
        }
    }
}
