/*
 * A broadcast receiver that hands each known remote-execution action to the job scheduler as an
 * urgent job.
 */
package ru.pelraro.mailapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.util.scheduling.JobScheduler;
import ru.pelraro.utils.Locator;

/**
 * Takes the remote-execution actions (ru.pelraro.mailapp.ACTION_SET_TRANSPORT ...) and runs each
 * as a job, so the work survives the broadcast.
 */
public class RemoteExecutionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unknown actions are ignored; only the action is checked, and the whole intent goes to
        // the job.
        if (RemoteExecution.getExecutionByAction(intent.getAction()) != null) {
            // Scheduling keeps onReceive short instead of doing the work during the broadcast.
            Locator.from(context).locate(JobScheduler.class)
                    .schedule(new JobParams.Builder(new RemoteExecutionJob(intent)).setUrgent().build());
        }
    }
}
