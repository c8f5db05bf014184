/*
 * Presents a BlockingQueue of PriorityRunnable as a BlockingQueue of Runnable; every call forwards
 * to the wrapped queue, which alone holds the state. Inserting methods cast each task to
 * PriorityRunnable, and reading methods return elements unchanged, since each one is already a
 * Runnable. The standard BlockingQueue methods delegate to named helpers such as offerTask and
 * takeTask, which can also be called directly. Iteration goes through WrappedTaskIterator, whose
 * remove also removes from the wrapped queue.
 */
package ru.pelraro.util;

import android.support.annotation.NonNull;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class QueueAdapter implements BlockingQueue<Runnable> {

	/**
	 * Widens the element type of the wrapped queue's iterator without copying; each call goes
	 * straight to it.
	 */
	private static class WrappedTaskIterator implements Iterator<Runnable> {

		private final Iterator<PriorityRunnable> delegate;

		public WrappedTaskIterator(Iterator<PriorityRunnable> delegate) {
			this.delegate = delegate;
		}

		@Override
		public boolean hasNext() {
			return delegate.hasNext();
		}

		@Override
		public Runnable next() {
			return nextTask();
		}

		public Runnable nextTask() {
			return delegate.next();
		}

		@Override
		public void remove() {
			delegate.remove();
		}
	}

	/**
	 * The only storage: ordering, capacity and blocking all come from this queue.
	 */
	private final BlockingQueue<PriorityRunnable> queue;

	public QueueAdapter(final BlockingQueue<PriorityRunnable> queue) {
		this.queue = queue;
	}

	@Override
	public boolean add(Runnable task) {
		return enqueue(task);
	}

	public boolean enqueue(final Runnable task) {
		// A task that is not a PriorityRunnable fails this cast with ClassCastException before
		// reaching the queue, and add on a full bounded queue throws IllegalStateException.
		return queue.add((PriorityRunnable) task);
	}

	@Override
	public boolean addAll(Collection<? extends Runnable> tasks) {
		boolean result = false;
		for (Runnable task : tasks) {
			// enqueue is written first so the || never skips it. The result is true if at least
			// one add changed the queue, and tasks added before a failing one stay queued.
			result = enqueue(task) || result;
		}
		return result;
	}

	@Override
	public void clear() {
		queue.clear();
	}

	public boolean offerTask(final Runnable task) {
		return queue.offer((PriorityRunnable) task);
	}

	public Runnable removeHead() {
		// Throws NoSuchElementException on an empty queue, unlike pollTask, which returns null.
		return queue.remove();
	}

	public Runnable pollTask() {
		return queue.poll();
	}

	public Runnable elementTask() {
		return queue.element();
	}

	public Runnable peekTask() {
		return queue.peek();
	}

	public void putTask(final Runnable task) throws InterruptedException {
		queue.put((PriorityRunnable) task);
	}

	public boolean offerTaskTimeout(final Runnable task, final long timeout,
									final TimeUnit unit) throws InterruptedException {
		return queue.offer((PriorityRunnable) task, timeout, unit);
	}

	public Runnable takeTask() throws InterruptedException {
		return queue.take();
	}

	public Runnable pollTaskTimeout(final long timeout, final TimeUnit unit)
			throws InterruptedException {
		return queue.poll(timeout, unit);
	}

	@Override
	public int remainingCapacity() {
		return queue.remainingCapacity();
	}

	@Override
	public boolean remove(Object task) {
		// No cast here: remove, contains and the bulk methods accept any Object and pass it
		// through.
		return queue.remove(task);
	}

	@Override
	public boolean removeAll(Collection<?> tasks) {
		return queue.removeAll(tasks);
	}

	@Override
	public boolean retainAll(Collection<?> tasks) {
		return queue.retainAll(tasks);
	}

	@Override
	public int size() {
		return queue.size();
	}

	@Override
	@NonNull
	public Object[] toArray() {
		return queue.toArray();
	}

	@Override
	@NonNull
	public <T> T[] toArray(T[] tasks) {
		return queue.toArray(tasks);
	}

	@Override
	public boolean contains(Object task) {
		return queue.contains(task);
	}

	@Override
	public boolean containsAll(Collection<?> tasks) {
		return queue.containsAll(tasks);
	}

	@Override
	public boolean isEmpty() {
		return queue.isEmpty();
	}

	@Override
	@NonNull
	public Iterator<Runnable> iterator() {
		return new WrappedTaskIterator(queue.iterator());
	}

	@Override
	public int drainTo(Collection<? super Runnable> tasks) {
		// The drained elements are PriorityRunnables, which fit any Collection that accepts
		// Runnable.
		return queue.drainTo(tasks);
	}

	@Override
	public int drainTo(Collection<? super Runnable> tasks, int maxElements) {
		return queue.drainTo(tasks, maxElements);
	}

	@Override
	public Runnable remove() {
		return removeHead();
	}

	@Override
	public boolean offer(Runnable task) {
		return offerTask(task);
	}

	@Override
	public Runnable poll() {
		return pollTask();
	}

	@Override
	public Runnable element() {
		return elementTask();
	}

	@Override
	public Runnable peek() {
		return peekTask();
	}

	@Override
	public void put(Runnable task) throws InterruptedException {
		putTask(task);
	}

	@Override
	public boolean offer(Runnable task, long timeout, TimeUnit unit)
			throws InterruptedException {
		return offerTaskTimeout(task, timeout, unit);
	}

	@Override
	public Runnable take() throws InterruptedException {
		return takeTask();
	}

	@Override
	public Runnable poll(long timeout, TimeUnit unit)
			throws InterruptedException {
		return pollTaskTimeout(timeout, unit);
	}
}
