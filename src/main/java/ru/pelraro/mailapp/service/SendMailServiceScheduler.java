/*
 * A platform JobService that starts SendMailService when its scheduled job fires and reports the
 * job finished at once.
 */
package ru.pelraro.mailapp.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import ru.pelraro.mailapp.service.sendmessage.SendMailService;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SendMailServiceScheduler extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        SendMailService.start(getApplicationContext());
        // Returning false tells the system that no work continues on another thread, so the job
        // ends as soon as the service start has been requested.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means the job is not rescheduled if the system stops it.
        return false;
    }
}
