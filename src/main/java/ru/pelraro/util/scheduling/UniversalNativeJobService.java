/*
 * Platform JobScheduler service for API 26 and up. It reads serialized JobParams from the job's
 * transient extras, runs jobs one at a time through a JobEnqueueDelegate, and finishes each job
 * with its error flag as the reschedule request.
 */
package ru.pelraro.util.scheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import ru.pelraro.utils.serialization.Serialization;

@RequiresApi(api = Build.VERSION_CODES.O)
public class UniversalNativeJobService extends JobService implements JobEnqueueDelegate.Callback<JobParameters> {

    private JobEnqueueDelegate<JobParameters> enqueueDelegate;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        JobParams params = parseJobParams(jobParameters);
        // Returning true keeps the job open until jobFinished is called from onJobFinished.
        // Returning false ends it at once; this happens when params are null or the id is already
        // queued.
        return getEnqueueDelegate().enqueue(jobParameters, params);
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

    @Nullable
    private JobParams parseJobParams(JobParameters jobParameters) {
        return (JobParams) Serialization.deserialize(jobParameters.getTransientExtras().getByteArray("EXTRA_JOB_PARAMS"));
    }

    @Override
    public void onJobFinished(JobParameters jobParameters, boolean shouldReschedule) {
        jobFinished(jobParameters, shouldReschedule);
    }

    public JobEnqueueDelegate<JobParameters> getEnqueueDelegate() {
        // Created lazily on the first start and then reused, so the queue persists across starts
        // while this service instance lives.
        if (enqueueDelegate == null) {
            enqueueDelegate = new JobEnqueueDelegate<>(getApplicationContext(), "UniversalNativeJobService", this);
        }
        return enqueueDelegate;
    }
}
