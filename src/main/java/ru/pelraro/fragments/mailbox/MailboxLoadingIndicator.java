/*
 * Keeps one set of named stopwatches per application for timing the database open, the refresh,
 * progress and local and server search. from() looks the instance up in the application's Locator
 * and registers a new one on first use; it is synchronized, so two threads cannot register two
 * instances. Callers start and stop a Trace. Stop takes the elapsed milliseconds from
 * SystemClock.elapsedRealtime, logs them under the trace's name and resets the start.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.os.SystemClock;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * Measures how long the mailbox takes to get ready: the database open, the first refresh, sending,
 * local and server search. Each measure is logged when it stops.
 */
@LogConfig(logLevel = Level.D, logTag = "MailboxLoadingIndicator")
public class MailboxLoadingIndicator {

    private static final Log LOG = Log.getLog(MailboxLoadingIndicator.class);

    private final Trace mTrace = new Trace("database");
    private final Trace mRefreshTask = new Trace("refresh");
    private final Trace mProgress = new Trace("progress");
    private final Trace mServerSearchTimer = new Trace("server_search");
    private final Trace mLocalSearchTimer = new Trace("local_search");

    /**
     * Uses the application context, so every caller shares the same registered instance whatever
     * Context it passes.
     */
    public static synchronized MailboxLoadingIndicator from(Context context) {
        Locator locator = Locator.from(context.getApplicationContext());
        MailboxLoadingIndicator indicator = locator.locate(MailboxLoadingIndicator.class);
        if (indicator == null) {
            indicator = new MailboxLoadingIndicator();
            locator.register(MailboxLoadingIndicator.class, indicator);
        }
        return indicator;
    }

    public Trace getTrace() {
        return mTrace;
    }

    public Trace getRefreshTask() {
        return mRefreshTask;
    }

    public Trace getProgress() {
        return mProgress;
    }

    public Trace getServerSearchTimer() {
        return mServerSearchTimer;
    }

    public Trace getLocalSearchTimer() {
        return mLocalSearchTimer;
    }

    /**
     * One measure; stopping one that was not started does nothing.
     */
    public static class Trace {
        private final String mName;
        /**
         * -1 means not running; elapsedRealtime is never negative, so any value of zero or more is
         * a real start.
         */
        private long mStartedAt = -1;
        /**
         * Stays -1 until the first completed stop, and a later start leaves it unchanged.
         */
        private long mLastDuration = -1;

        Trace(String name) {
            mName = name;
        }

        public synchronized void start() {
            // Starting again while running restarts the measure from now and drops the earlier
            // start.
            mStartedAt = SystemClock.elapsedRealtime();
        }

        public synchronized void stop() {
            if (mStartedAt >= 0) {
                mLastDuration = SystemClock.elapsedRealtime() - mStartedAt;
                mStartedAt = -1;
                LOG.d(mName + " took " + mLastDuration + " ms");
            }
        }

        public synchronized long getLastDuration() {
            return mLastDuration;
        }
    }
}
