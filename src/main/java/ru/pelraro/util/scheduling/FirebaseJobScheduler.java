/*
 * Turns JobParams into a Firebase JobDispatcher job run by UniversalFirebaseJobService. The job's
 * unique id becomes the tag, which is also what cancel matches on. The full params are serialized
 * into the job extras so the service can rebuild them. The delay sets the trigger, and the retry
 * strategy, periodicity and network need set the rest.
 */
package ru.pelraro.util.scheduling;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.JobTrigger;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.serialization.Serialization;

@LogConfig(logLevel = Level.D, logTag = "FirebaseImplJobDispatcher")
public class FirebaseJobScheduler implements JobScheduler {

    private static final Log LOG = Log.getLog(FirebaseJobScheduler.class);

    private final FirebaseJobDispatcher dispatcher;

    public FirebaseJobScheduler(Context context) {
        dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
    }

    @Override
    public void schedule(@NonNull JobParams params) {
        com.firebase.jobdispatcher.Job.Builder builder = dispatcher.newJobBuilder()
                .setService(UniversalFirebaseJobService.class)
                .setTag(params.getId())
                .setExtras(buildExtras(params))
                .setRetryStrategy(buildRetryPolicy(params))
                .setTrigger(buildTrigger(params));

        if (params.isPeriodic()) {
            builder.a(true);
            builder.b(true);
        }
        if (params.isNetworkRequired()) {
            // 2: any network
            builder.setConstraints(new int[]{2});
        }

        LOG.d("Schedule job with parameters " + params);
        dispatcher.a(builder.build());
    }

    @Override
    public void cancel(@NonNull String id) {
        dispatcher.cancel(id);
    }

    private Bundle buildExtras(JobParams params) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("EXTRA_JOB_PARAMS", Serialization.serialize(params));
        return bundle;
    }

    private JobTrigger buildTrigger(JobParams params) {
        // Start and end of the window are both the delay in seconds, so a delay of 60 asks for
        // execution at about 60 s and a zero delay asks for immediate execution.
        return Trigger.executionWindow(params.getDelay(), params.getDelay());
    }

    private RetryStrategy buildRetryPolicy(JobParams params) {
        // Only the choice of strategy carries over: the library's default linear or exponential
        // policy is used, not the backoff seconds stored in JobParams.RetryStrategy.
        if (params.getRetryStrategy() == JobParams.RetryStrategy.LINEAR) {
            return RetryStrategy.DEFAULT_LINEAR;
        }
        return RetryStrategy.DEFAULT_EXPONENTIAL;
    }
}
