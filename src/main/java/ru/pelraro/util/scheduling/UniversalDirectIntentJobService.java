/*
 * Runs jobs delivered by intent, from AlarmJobScheduler alarms or direct starts, and schedules its
 * own retries with AlarmManager. Each intent carries serialized JobParams. A job runs under a wake
 * lock only if its network and data-manager needs are met, and the service thread waits for it to
 * finish; an unmet need counts as a failure. For a non-periodic job, a failure sets a one-shot
 * alarm with a growing backoff, counted in an intent extra. A success of a delayed job cancels the
 * alarm tied to its id.
 */
package ru.pelraro.util.scheduling;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import ru.pelraro.mailapp.service.background.WakeLockProvider;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.NetworkUtils;
import ru.pelraro.utils.serialization.Serialization;

@LogConfig(logLevel = Level.D, logTag = "UniversalDirectIntentJobService")
public class UniversalDirectIntentJobService extends IntentService {

    private static final Log LOG = Log.getLog(UniversalDirectIntentJobService.class);
    private final WakeLockProvider guard = new WakeLockProvider(true, "UniversalDirectIntentJobService");

    public UniversalDirectIntentJobService() {
        super("UniversalDirectIntentJobService");
    }

    @Override
    protected void onHandleIntent(@Nullable final Intent intent) {
        final JobParams params = parseJobParams(intent);
        if (params != null) {
            runJob(intent, params);
        }
    }

    private void runJob(Intent intent, JobParams params) {
        WakeLockProvider.WakeLockHandle wakeLockHandle = guard.create(getAppContext());
        // Released in finally, so the lock is let go even if the job throws.
        try {
            wakeLockHandle.acquire();
            dispatchJob(intent, params);
        } finally {
            wakeLockHandle.release();
        }
    }

    private void dispatchJob(Intent intent, JobParams params) {
        if (!isNetworkAvailable(params)) {
            LOG.d(params.getJob() + " cannot be started because network isn't available");
            handleJobResult(intent, params, true);
        } else if (!isDataManagerAvailable(params)) {
            LOG.d(params.getJob() + " cannot be started because data manager isn't available");
            handleJobResult(intent, params, true);
        } else {
            LOG.d("Start " + params.getJob());
            executeJob(intent, params);
        }
    }

    /**
     * Asks the data manager only when the job needs it; a false answer is treated like a failed
     * run.
     */
    private boolean isDataManagerAvailable(JobParams params) {
        return !params.isDataManagerRequired() || CommonDataManager.from(getAppContext()).awaitInitialized();
    }

    private boolean isNetworkAvailable(JobParams params) {
        return !params.isNetworkRequired() || NetworkUtils.isNetworkConnected(getAppContext());
    }

    private void executeJob(final Intent intent, final JobParams params) {
        // executeWithAwaiting blocks until the command completes, so the wake lock is still held
        // while the job runs.
        params.getJob().executeWithAwaiting(getAppContext(), new Job.JobCallback() {
            @Override
            public void onResult(boolean error) {
                LOG.d(params.getJob() + " was finished with " + (error ? "error" : "success") + " result");
                handleJobResult(intent, params, error);
            }
        });
    }

    private void handleJobResult(Intent intent, JobParams params, boolean error) {
        // Periodic jobs are left as they are on both success and failure; only one-shot jobs get
        // retries or cancellation.
        if (!params.isPeriodic()) {
            boolean hasDelay = params.getDelay() > 0;
            if (error) {
                scheduleRetry(intent,params);
            } else if (hasDelay) {
                cancelRetry(intent,params);
            }
        }
    }

    private void scheduleRetry(Intent handledIntent, JobParams params) {
        // The count rides in the handled intent itself, and FLAG_UPDATE_CURRENT writes the new
        // count into the PendingIntent so the next delivery reads it. Setting an alarm with a
        // matching PendingIntent replaces any earlier alarm for it, including AlarmJobScheduler's
        // repeating one.
        int retryCount = handledIntent.getIntExtra("extra_retry_count", 0);
        LOG.d(params.getJob() + " with retry count " + retryCount + " will be rescheduled");
        retryCount++;
        handledIntent.putExtra("extra_retry_count", retryCount);
        long retryTime = computeRetryDelay(params, retryCount);
        getAlarmManager().set(AlarmManager.RTC_WAKEUP, retryTime, createPendingIntent(handledIntent, params));
    }

    private void cancelRetry(Intent handledIntent, JobParams params) {
        getAlarmManager().cancel(createPendingIntent(handledIntent, params));
    }

    @Nullable
    public JobParams parseJobParams(@Nullable Intent intent) {
        if (intent != null) {
            return (JobParams) Serialization.deserialize(intent.getByteArrayExtra("EXTRA_JOB_PARAMS"));
        }
        return null;
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent createPendingIntent(Intent handledIntent, JobParams params) {
        // Uses the same request code scheme as AlarmJobScheduler, the id's hashCode, so both
        // address the same alarm.
        int requestCode = params.getId().hashCode();
        return PendingIntent.getService(getAppContext(), requestCode, handledIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns an absolute wall-clock time in ms; the backoff seconds are multiplied by 1000 before
     * the current time is added. Examples with EXPONENTIAL: retry 1 gives 30 s, retry 3 gives 120
     * s, and retry 8 gives 3840 s, capped to 3600 s. With LINEAR, retry 2 gives 60 s. Any strategy
     * other than LINEAR takes the exponential branch.
     */
    private long computeRetryDelay(JobParams params, int retryCount) {
        long computedDelay;
        if (params.getRetryStrategy() == JobParams.RetryStrategy.LINEAR) {
            computedDelay = (long) JobParams.RetryStrategy.LINEAR.getInitialBackoff() * retryCount;
            if (computedDelay > JobParams.RetryStrategy.LINEAR.getMaximumBackoff()) {
                computedDelay = JobParams.RetryStrategy.LINEAR.getMaximumBackoff();
            }
        } else {
            computedDelay = Math.round(JobParams.RetryStrategy.EXPONENTIAL.getInitialBackoff() * Math.pow(2, (retryCount - 1)));
            if (computedDelay > JobParams.RetryStrategy.EXPONENTIAL.getMaximumBackoff()) {
                computedDelay = JobParams.RetryStrategy.EXPONENTIAL.getMaximumBackoff();
            }
        }
        long delaySeconds = computedDelay * 1000;
        return delaySeconds + System.currentTimeMillis();
    }

    private Context getAppContext() {
        return getApplicationContext();
    }
}
