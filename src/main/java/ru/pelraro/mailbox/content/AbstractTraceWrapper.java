/*
 * Base trace that records its start and end times in atomic longs, where 0 means not yet set. Each
 * subclass hook runs at most once per instance. Only the start call that first sets the start time
 * runs startInternal. Counters are dropped until the trace has started.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;

import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractTraceWrapper implements TraceWrapper {
    private final AtomicLong mTraceTimeEnd = new AtomicLong();
    private final AtomicLong mTraceTimeStart = new AtomicLong();

    @Override
    public final void start() {
        if (mTraceTimeStart.compareAndSet(0, System.currentTimeMillis())) {
            startInternal();
        }
    }

    @Override
    public final void stop() {
        final boolean setTimeEnd = mTraceTimeEnd.compareAndSet(0, System.currentTimeMillis());
        // compareAndSet(0, 0) only tests that the start time is still 0 and never changes it.
        // stopInternal therefore needs a started trace and this call to be the one that set the
        // end time. A stop before any start still uses up the end time.
        if (!mTraceTimeStart.compareAndSet(0, 0) && setTimeEnd) {
            stopInternal();
        }
    }

    @Override
    public final void incrementCounter(@NonNull String name, long value) {
        if (isStarted()) {
            incrementCounterInternal(name, value);
        }
    }

    @Override
    public final void incrementCounter(@NonNull String name) {
        if (isStarted()) {
            incrementCounterInternal(name);
        }
    }

    private boolean isStarted() {
        return mTraceTimeStart.get() != 0;
    }

    protected abstract void startInternal();

    protected abstract void stopInternal();

    protected abstract void incrementCounterInternal(@NonNull String name);

    protected abstract void incrementCounterInternal(@NonNull String name, long value);

    protected long getStart() {
        return mTraceTimeStart.get();
    }

    protected long getEnd() {
        return mTraceTimeEnd.get();
    }
}
