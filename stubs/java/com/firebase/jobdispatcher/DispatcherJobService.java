// Stand-in for Firebase JobDispatcher (not served by a registry): jobs run through Android's own
// JobScheduler, which starts DispatcherJobService, which starts the app's JobService.
package com.firebase.jobdispatcher;

import android.content.ComponentName;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform job service every dispatcher job runs through: it starts the job's own service and
 * ends the platform job when that service reports the job finished.
 */
public class DispatcherJobService extends android.app.job.JobService {
    private static final Map<String, Running> sRunning = new HashMap<>();

    private static final class Running {
        final DispatcherJobService mService;
        final android.app.job.JobParameters mParams;

        Running(DispatcherJobService service, android.app.job.JobParameters params) {
            mService = service;
            mParams = params;
        }
    }

    @Override
    public boolean onStartJob(android.app.job.JobParameters params) {
        String service = params.getTransientExtras().getString(GooglePlayDriver.EXTRA_SERVICE);
        String tag = params.getTransientExtras().getString(JobService.EXTRA_TAG);
        if (service == null || tag == null) {
            return false;
        }
        synchronized (sRunning) {
            sRunning.put(tag, new Running(this, params));
        }
        Intent intent = new Intent(JobService.ACTION_EXECUTE)
                .setComponent(new ComponentName(this, service))
                .putExtra(JobService.EXTRA_TAG, tag)
                .putExtra(JobService.EXTRA_EXTRAS, params.getTransientExtras().getBundle(JobService.EXTRA_EXTRAS));
        startService(intent);
        return true;
    }

    @Override
    public boolean onStopJob(android.app.job.JobParameters params) {
        synchronized (sRunning) {
            sRunning.remove(params.getTransientExtras().getString(JobService.EXTRA_TAG));
        }
        return false;
    }

    static void finish(String tag, boolean needsReschedule) {
        Running running;
        synchronized (sRunning) {
            running = sRunning.remove(tag);
        }
        if (running != null) {
            running.mService.jobFinished(running.mParams, needsReschedule);
        }
    }
}
