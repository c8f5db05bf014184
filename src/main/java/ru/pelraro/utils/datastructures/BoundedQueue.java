/*
 * Holds PriorityRunnable tasks for consumer threads in one FIFO deque per Priority value, with a
 * single ReentrantLock guarding every lane. Producers append each task to the lane for its
 * priority and signal mNotEmpty. poll, take, timed poll and drainTo all go through dequeue, which
 * scans the lanes from the last Priority constant to the first, so a higher ordinal wins and ties
 * keep arrival order. While a task is queued, the queue is registered as its priority listener, so
 * a priority change moves the task between lanes under the same lock; dequeue and remove detach
 * the listener again.
 */
package ru.pelraro.utils.datastructures;

import android.support.annotation.NonNull;

import java.util.AbstractQueue;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import ru.pelraro.mailbox.cmd.Priority;
import ru.pelraro.util.PriorityRunnable;

/**
 * Blocking queue with one FIFO lane per priority (a bounded set of levels); the highest non-empty
 * lane is taken first. A queued task whose priority is updated moves to the end of its new lane.
 * The number of tasks is not limited.
 */
public class BoundedQueue<E extends PriorityRunnable> extends AbstractQueue<E> implements BlockingQueue<E> {

    /**
     * Guards mLanes, every lane and mSize. The readers, the writers and the priority listener all
     * take it, so a lane move cannot interleave with a dequeue.
     */
    private final ReentrantLock mLock = new ReentrantLock();
    private final Condition mNotEmpty = mLock.newCondition();
    /**
     * The constructor fills one lane per Priority, so get with a non-null priority never returns
     * null; dequeue, peek and iterator rely on this.
     */
    private final EnumMap<Priority, ArrayDeque<E>> mLanes = new EnumMap<>(Priority.class);
    /**
     * Total of all lane sizes, kept by offer, dequeue and remove; the listener only moves a task
     * between lanes, so it leaves this alone.
     */
    private int mSize;

    private final PriorityUpdateListener<Priority, PriorityRunnable> mUpdateListener = new PriorityUpdateListener<Priority, PriorityRunnable>() {
        @Override
        public void onPriorityChanged(Priority oldPriority, PriorityRunnable item) {
            mLock.lock();
            try {
                ArrayDeque<E> lane = mLanes.get(oldPriority);
                // A null old priority finds no lane, because EnumMap returns null for a null key.
                // A task that is no longer found, for example one dequeued meanwhile, is not added
                // back.
                if (lane != null && removeIdentical(lane, item)) {
                    lane(item.getPriority()).addLast(cast(item));
                }
            } finally {
                mLock.unlock();
            }
        }
    };

    public BoundedQueue() {
        for (Priority priority : Priority.values()) {
            mLanes.put(priority, new ArrayDeque<E>());
        }
    }

    @SuppressWarnings("unchecked")
    private E cast(PriorityRunnable item) {
        return (E) item;
    }

    private ArrayDeque<E> lane(Priority priority) {
        // Tasks without a priority share the MEDIUM lane, both when queued and when moved.
        return mLanes.get(priority != null ? priority : Priority.MEDIUM);
    }

    /**
     * Compares by identity, so a distinct task that is merely equal stays where it is.
     */
    private static boolean removeIdentical(ArrayDeque<?> lane, Object item) {
        for (Iterator<?> it = lane.iterator(); it.hasNext(); ) {
            if (it.next() == item) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean offer(@NonNull E element) {
        mLock.lock();
        try {
            lane(element.getPriority()).addLast(element);
            mSize++;
            // The listener is attached only while the task is queued; dequeue and remove detach
            // it, so later priority changes of a taken task do not touch the queue.
            element.setPriorityUpdateListener(mUpdateListener);
            // Each offer adds exactly one task, so waking one waiter is enough.
            mNotEmpty.signal();
            return true;
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void put(@NonNull E element) {
        // Never blocks, since offer never refuses a task; the timed offer below likewise ignores
        // its timeout.
        offer(element);
    }

    @Override
    public boolean offer(E element, long timeout, @NonNull TimeUnit unit) {
        return offer(element);
    }

    private E dequeue() {
        // Scans from the highest ordinal down, so a task in a later-declared constant's lane
        // leaves before any task in an earlier one. Within a lane, tasks leave first in, first
        // out.
        for (int i = Priority.values().length - 1; i >= 0; i--) {
            E element = mLanes.get(Priority.values()[i]).pollFirst();
            if (element != null) {
                mSize--;
                element.removePriorityUpdateListener(mUpdateListener);
                return element;
            }
        }
        return null;
    }

    @Override
    public E poll() {
        mLock.lock();
        try {
            return dequeue();
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public E take() throws InterruptedException {
        mLock.lockInterruptibly();
        try {
            // A loop rather than an if, because a woken thread may find the task already taken by
            // another consumer.
            while (mSize == 0) {
                mNotEmpty.await();
            }
            return dequeue();
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public E poll(long timeout, @NonNull TimeUnit unit) throws InterruptedException {
        long nanos = unit.toNanos(timeout);
        mLock.lockInterruptibly();
        try {
            while (mSize == 0) {
                // Example: with a 100 ms timeout, a thread signalled after 30 ms but beaten to the
                // task gets about 70 ms back from awaitNanos and waits again. A zero or negative
                // timeout on an empty queue returns null at once.
                if (nanos <= 0) {
                    return null;
                }
                nanos = mNotEmpty.awaitNanos(nanos);
            }
            return dequeue();
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public E peek() {
        mLock.lock();
        try {
            // Uses the same order as dequeue, but the task stays queued and keeps its listener.
            for (int i = Priority.values().length - 1; i >= 0; i--) {
                E element = mLanes.get(Priority.values()[i]).peekFirst();
                if (element != null) {
                    return element;
                }
            }
            return null;
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public boolean remove(Object item) {
        mLock.lock();
        try {
            for (ArrayDeque<E> lane : mLanes.values()) {
                // ArrayDeque.remove matches by equals; the cast below runs only after a match was
                // found in a lane.
                if (lane.remove(item)) {
                    mSize--;
                    ((PriorityRunnable) item).removePriorityUpdateListener(mUpdateListener);
                    return true;
                }
            }
            return false;
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public int remainingCapacity() {
        // No bound: offer never rejects a task for lack of room.
        return Integer.MAX_VALUE;
    }

    @Override
    public int drainTo(@NonNull Collection<? super E> sink) {
        return drainTo(sink, Integer.MAX_VALUE);
    }

    @Override
    public int drainTo(@NonNull Collection<? super E> sink, int maxElements) {
        mLock.lock();
        try {
            int count = 0;
            E element;
            // A maxElements of zero or less drains nothing. Holding the lock throughout takes the
            // whole batch in one priority order, with no offers interleaved.
            while (count < maxElements && (element = dequeue()) != null) {
                sink.add(element);
                count++;
            }
            return count;
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public int size() {
        mLock.lock();
        try {
            return mSize;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Iterates over a snapshot, highest priority first; remove() takes the element out of the queue.
     */
    @NonNull
    @Override
    public Iterator<E> iterator() {
        // Copied under the lock and then iterated without it, so later queue changes do not show
        // and cause no ConcurrentModificationException.
        final List<E> snapshot = new ArrayList<>();
        mLock.lock();
        try {
            for (int i = Priority.values().length - 1; i >= 0; i--) {
                snapshot.addAll(mLanes.get(Priority.values()[i]));
            }
        } finally {
            mLock.unlock();
        }
        final Iterator<E> delegate = snapshot.iterator();
        return new Iterator<E>() {
            private E mLast;

            @Override
            public boolean hasNext() {
                return delegate.hasNext();
            }

            @Override
            public E next() {
                mLast = delegate.next();
                return mLast;
            }

            @Override
            public void remove() {
                // Removes by equals from the live queue; if the task was already taken meanwhile,
                // nothing happens.
                BoundedQueue.this.remove(mLast);
            }
        };
    }
}
