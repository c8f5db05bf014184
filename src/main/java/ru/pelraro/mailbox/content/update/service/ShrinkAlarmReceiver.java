/*
 * Turns a repeating wall-clock alarm into a scheduled shrink job: setAlarm registers a broadcast
 * back to this receiver, and each delivery makes onReceive queue an urgent ShrinkJob that needs
 * the data manager. cancelAlarm acts only on the instance that called setAlarm.
 */
package ru.pelraro.mailbox.content.update.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.util.scheduling.JobScheduler;
import ru.pelraro.utils.Locator;

public class ShrinkAlarmReceiver extends BroadcastReceiver {

    /**
     * Both fields are filled only by setAlarm; on a new instance they stay null, so cancelAlarm
     * there does nothing.
     */
    private AlarmManager mAlarmManager;
    private PendingIntent mPendingIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Locator.from(context).locate(JobScheduler.class).schedule(new JobParams.Builder(new ShrinkJob())
                    .setDataManagerRequired().setUrgent().build());
        }
    }

    public void setAlarm(Context context, long startMillis, long intervalMillis) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mPendingIntent = getPendingIntent(context);
        // RTC_WAKEUP means startMillis is wall-clock time and the alarm wakes the device when it
        // fires.
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startMillis, intervalMillis, mPendingIntent);
    }

    private PendingIntent getPendingIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, ShrinkAlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
    }

    public void cancelAlarm() {
        if (mAlarmManager != null) {
            mAlarmManager.cancel(mPendingIntent);
        }
    }
}
