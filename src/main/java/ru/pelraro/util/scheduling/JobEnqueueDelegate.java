/*
 * Runs jobs handed to a job service one at a time, in arrival order. Each enqueue call adds a
 * pending job keyed by the platform's job handle. Only the call that finds the queue empty starts
 * its job; every later job waits until the one at the head finishes. On finish the head is
 * removed, the next head is started, and the service's callback gets the key and whether the job
 * failed. A job whose unique id is already queued is refused.
 */
package ru.pelraro.util.scheduling;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.LinkedList;

import ru.pelraro.mailbox.arbiter.DoneListener;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "JobEnqueueDelegate")
public class JobEnqueueDelegate<K> {

    private static final Log LOG = Log.getLog(JobEnqueueDelegate.class);

    /**
     * The head of the list is the running job, and it stays in the list until it finishes. Guarded
     * by its own monitor.
     */
    private final LinkedList<PendingJob<K>> pendingJobs = new LinkedList<>();
    private final Context context;
    private final String name;
    private final Callback<K> callback;

    public JobEnqueueDelegate(Context context, String name, Callback<K> callback) {
        this.context = context;
        this.name = name;
        this.callback = callback;
    }

    /**
     * Returns false for null params or a duplicate id. Returns true when the job was queued,
     * whether it started now or is waiting.
     */
    public boolean enqueue(K key, @Nullable JobParams params) {
        if (params == null) {
            return false;
        }

        PendingJob<K> pendingJob = new PendingJob<>(key, params);
        boolean first;
        boolean enqueued;
        // The empty check and the insert share one lock, so of two concurrent callers only one
        // sees the queue empty and starts its job.
        synchronized (pendingJobs) {
            first = pendingJobs.isEmpty();
            enqueued = tryEnqueue(pendingJob);
        }
        // Starting outside the lock keeps job execution from running while the queue is locked.
        if (enqueued && first) {
            startJob(pendingJob);
        }
        return enqueued;
    }

    private boolean tryEnqueue(PendingJob<K> pendingJob) {
        synchronized (pendingJobs) {
            if (pendingJobs.isEmpty()) {
                pendingJobs.offer(pendingJob);
                logMessage("Enqueued first job " + pendingJob);
                return true;
            } else if (!isAlreadyEnqueued(pendingJob)) {
                pendingJobs.offer(pendingJob);
                logMessage(pendingJob + " was enqueued");
                return true;
            } else {
                logMessage(pendingJob.getJob() + " is already enqueued");
                return false;
            }
        }
    }

    private void startJob(@NonNull final PendingJob<K> pendingJob) {
        // A job that needs the data manager is deferred until the data manager reports it is
        // initialized; any other job runs at once.
        if (pendingJob.getParams().isDataManagerRequired()) {
            CommonDataManager.from(context).addInitializedObserver(new DoneListener<Object>() {
                @Override
                public void onDone(Object o) {
                    executeJob(pendingJob);
                }
            });
        } else {
            executeJob(pendingJob);
        }
    }

    private void executeJob(@NonNull final PendingJob<K> pendingJob) {
        pendingJob.getJob().execute(context, new Job.JobCallback() {
            @Override
            public void onResult(boolean error) {
                handleJobFinished(pendingJob, error);
            }
        });
    }

    private void handleJobFinished(PendingJob<K> pendingJob, boolean error) {
        logMessage(pendingJob + " was finished");
        // The next job is started before the callback reports this one.
        PendingJob<K> nextJob = takeNextJob(pendingJob);
        if (nextJob != null) {
            logMessage("Next job to execute" + nextJob);
            startJob(nextJob);
        }
        callback.onJobFinished(pendingJob.getKey(), error);
    }

    @Nullable
    private PendingJob<K> takeNextJob(PendingJob<K> pendingJob) {
        synchronized (pendingJobs) {
            // remove uses PendingJob.equals, which compares the jobs themselves, so it drops the
            // first entry whose job equals this one. peek then returns the new head without
            // removing it.
            pendingJobs.remove(pendingJob);
            return !pendingJobs.isEmpty() ? pendingJobs.peek() : null;
        }
    }

    private boolean isAlreadyEnqueued(PendingJob<K> pendingJob) {
        for (PendingJob<K> jobSpec : pendingJobs) {
            // Duplicates are judged by unique id (name plus hashCode), not by the platform key.
            if (TextUtils.equals(jobSpec.getJob().getUniqueId(), pendingJob.getJob().getUniqueId())) {
                return true;
            }
        }
        return false;
    }

    private void logMessage(String message) {
        LOG.d(message + " in service " + name + "@" + System.identityHashCode(callback));
    }

    public interface Callback<K>  {

        /**
         * Both services pass the error flag here, so a failed job requests a reschedule.
         */
        void onJobFinished(K key, boolean needReschedule);
    }

    private static class PendingJob<K> {

        private final K key;
        private final JobParams params;

        public PendingJob(K key, JobParams params) {
            this.key = key;
            this.params = params;
        }

        public K getKey() {
            return key;
        }

        /**
         * Identity hash of the key, used only in log text.
         */
        public String getKeyId() {
            return String.valueOf(System.identityHashCode(key));
        }

        public Job getJob() {
            return params.getJob();
        }

        public JobParams getParams() {
            return params;
        }

        @Override
        public String toString() {
            return params.getJob() + " with key " + getKeyId();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PendingJob that = (PendingJob) o;
            return params.getJob().equals(that.params.getJob());
        }

        @Override
        public int hashCode() {
            return params.getJob().hashCode();
        }
    }
}
