/*
 * A runnable whose priority can be read and changed. The set and remove listener methods let
 * whatever holds the task register for, and drop, updates of that priority.
 */
package ru.pelraro.util;

import ru.pelraro.mailbox.cmd.Priority;
import ru.pelraro.utils.datastructures.PriorityUpdateListener;

/**
 * A queued task with a priority that the queue watches for changes.
 */
public interface PriorityRunnable extends Runnable {

    Priority getPriority();

    void setPriority(Priority priority);

    void setPriorityUpdateListener(PriorityUpdateListener<Priority, PriorityRunnable> listener);

    void removePriorityUpdateListener(PriorityUpdateListener<Priority, PriorityRunnable> listener);
}
