/*
 * Creates threads named by a prefix and a per-factory counter starting at 0, e.g. "Logout#0",
 * "Logout#1", each given the factory's priority, normal unless one is passed.
 */
package ru.pelraro.mailbox.arbiter;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final String namePrefix;
    private final AtomicInteger counter = new AtomicInteger(0);
    private final int priority;

    public NamedThreadFactory(String namePrefix, int priority) {
        this.namePrefix = namePrefix;
        this.priority = priority;
    }

    public NamedThreadFactory(String namePrefix) {
        this(namePrefix, Thread.NORM_PRIORITY);
    }

    @Override
    public Thread newThread(@NonNull Runnable r) {
        final Thread thread = new Thread(r, namePrefix + "#" + counter.getAndIncrement());
        // Set on every thread, since a new thread otherwise takes the priority of the thread that
        // creates it.
        thread.setPriority(priority);
        return thread;
    }
}
