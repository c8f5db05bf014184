// Stand-in for Firebase JobDispatcher (not served by a registry): jobs run through Android's own
// JobScheduler, which starts DispatcherJobService, which starts the app's JobService.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

/**
 * Hands jobs to the platform JobScheduler (API 26+: the job's extras travel as transient extras).
 */
public final class GooglePlayDriver implements Driver {
    static final String EXTRA_SERVICE = "com.firebase.jobdispatcher.SERVICE";

    private final Context mContext;

    public GooglePlayDriver(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public int schedule(Job job) {
        JobScheduler scheduler = getScheduler();
        if (!job.shouldReplaceCurrent() && scheduler.getPendingJob(jobId(job.getTag())) != null) {
            return 0;
        }
        Bundle extras = new Bundle();
        extras.putString(EXTRA_SERVICE, job.getService().getName());
        extras.putString(JobService.EXTRA_TAG, job.getTag());
        extras.putBundle(JobService.EXTRA_EXTRAS, job.getExtras());
        JobInfo.Builder builder = new JobInfo.Builder(jobId(job.getTag()), new ComponentName(mContext, DispatcherJobService.class))
                .setTransientExtras(extras)
                .setBackoffCriteria(job.getRetryStrategy().getInitialBackoff() * 1000L,
                        job.getRetryStrategy().getPolicy() == RetryStrategy.RETRY_POLICY_LINEAR
                                ? JobInfo.BACKOFF_POLICY_LINEAR : JobInfo.BACKOFF_POLICY_EXPONENTIAL);
        JobTrigger trigger = job.getTrigger();
        if (job.isRecurring()) {
            builder.setPeriodic(Math.max(trigger.getWindowEnd() * 1000L, JobInfo.getMinPeriodMillis()));
        } else {
            builder.setMinimumLatency(trigger.getWindowStart() * 1000L)
                    .setOverrideDeadline(trigger.getWindowEnd() * 1000L);
        }
        // Constraints other than 2 are ignored here, while the library also honours its other
        // constraints.
        for (int constraint : job.getConstraints()) {
            if (constraint == 2) {
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            }
        }
        return scheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS ? 0 : 1;
    }

    @Override
    public int cancel(String tag) {
        getScheduler().cancel(jobId(tag));
        return 0;
    }

    static int jobId(String tag) {
        return ("jobdispatcher:" + tag).hashCode();
    }

    private JobScheduler getScheduler() {
        return (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
