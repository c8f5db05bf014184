/*
 * Firebase JobDispatcher service that rebuilds JobParams from the job extras and hands each job to
 * a JobEnqueueDelegate, which runs jobs one at a time and reports back through onJobFinished.
 */
package ru.pelraro.util.scheduling;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import ru.pelraro.utils.serialization.Serialization;

public class UniversalFirebaseJobService extends JobService implements JobEnqueueDelegate.Callback<JobParameters> {

    private JobEnqueueDelegate<JobParameters> enqueueDelegate;

    @Override
    public void onJobFinished(JobParameters job, boolean error) {
        finishJob(job, error);
    }

    @Override
    public boolean onStartJob(JobParameters job) {
        JobParams params = parseJobParams(job);
        // True tells the dispatcher the work continues until jobFinished is called. False ends the
        // job right away; this happens for missing extras, null params or a duplicate id.
        return getEnqueueDelegate().enqueue(job, params);
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning false asks the dispatcher not to reschedule a job stopped early.
        return false;
    }

    @Nullable
    private JobParams parseJobParams(JobParameters job) {
        Bundle bundle = job.getExtras();
        if (bundle != null) {
            return (JobParams) Serialization.deserialize(bundle.getByteArray("EXTRA_JOB_PARAMS"));
        }
        return null;
    }

    public void finishJob(JobParameters job, boolean shouldReschedule) {
        // The error flag becomes the reschedule request, so a failed job is retried under the
        // job's retry strategy.
        jobFinished(job, shouldReschedule);
    }

    public JobEnqueueDelegate<JobParameters> getEnqueueDelegate() {
        // Created lazily with the application context and then reused, so every start on this
        // service instance shares one queue.
        if (enqueueDelegate == null) {
            enqueueDelegate = new JobEnqueueDelegate<>(getApplicationContext(), "UniversalFirebaseJobService", this);
        }
        return enqueueDelegate;
    }
}
