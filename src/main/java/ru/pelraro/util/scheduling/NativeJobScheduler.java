package ru.pelraro.util.scheduling;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.serialization.Serialization;

/**
 * Schedules jobs on the platform JobScheduler, run by UniversalNativeJobService; the parameters
 * travel in transient extras. The delay is in seconds.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
@LogConfig(logLevel = Level.D, logTag = "NativeJobScheduler")
public class NativeJobScheduler implements JobScheduler {
    private static final Log LOG = Log.getLog(NativeJobScheduler.class);

    private final Context context;

    public NativeJobScheduler(Context context) {
        this.context = context;
    }

    @Override
    public void schedule(@NonNull JobParams params) {
        Bundle extras = new Bundle();
        extras.putByteArray("EXTRA_JOB_PARAMS", Serialization.serialize(params));
        JobInfo.Builder builder = new JobInfo.Builder(params.getId().hashCode(), new ComponentName(context, UniversalNativeJobService.class))
                .setTransientExtras(extras)
                .setBackoffCriteria(params.getRetryStrategy().getInitialBackoff() * 1000L,
                        params.getRetryStrategy() == JobParams.RetryStrategy.LINEAR ? JobInfo.BACKOFF_POLICY_LINEAR : JobInfo.BACKOFF_POLICY_EXPONENTIAL);
        long delayMillis = params.getDelay() * 1000L;
        if (params.isPeriodic()) {
            builder.setPeriodic(Math.max(delayMillis, JobInfo.getMinPeriodMillis()));
        } else if (delayMillis > 0) {
            builder.setMinimumLatency(delayMillis);
        }
        if (params.isNetworkRequired()) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
        LOG.d("Schedule job with parameters " + params);
        getScheduler().schedule(builder.build());
    }

    @Override
    public void cancel(@NonNull String id) {
        getScheduler().cancel(id.hashCode());
    }

    private android.app.job.JobScheduler getScheduler() {
        return (android.app.job.JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
