/*
 * Schedules jobs through AlarmManager or an immediate service start, passing the serialized
 * JobParams to UniversalDirectIntentJobService in an intent extra that the service reads back.
 */
package ru.pelraro.util.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import ru.pelraro.utils.serialization.Serialization;

public class AlarmJobScheduler implements JobScheduler {

    private final Context context;

    public AlarmJobScheduler(Context context) {
        this.context = context;
    }

    @Override
    public void schedule(@NonNull JobParams params) {
        Intent intent = new Intent(context, UniversalDirectIntentJobService.class);
        putParams(intent, params);
        // A positive delay, in seconds, becomes an inexact repeating alarm that first fires now
        // and then every delay*1000 ms. A delay of zero or less starts the service once, right
        // away, with no alarm.
        if (params.getDelay() > 0) {
            getAlarmManager().setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    params.getDelay() * 1000, createPendingIntent(intent, params.getId()));
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void cancel(@NonNull String id) {
        // The fresh intent carries no extras, but PendingIntent matching ignores extras, so it
        // still finds the alarm set for the same id.
        getAlarmManager().cancel(createPendingIntent(createIntent(), id));
    }

    private Intent createIntent() {
        return new Intent(context, UniversalDirectIntentJobService.class);
    }

    private void putParams(Intent intent, JobParams params) {
        intent.putExtra("EXTRA_JOB_PARAMS", Serialization.serialize(params));
    }

    private PendingIntent createPendingIntent(Intent intent, String id) {
        // The id's hashCode is the request code, so ids with equal hash codes share one
        // PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        int requestCode = id.hashCode();
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
