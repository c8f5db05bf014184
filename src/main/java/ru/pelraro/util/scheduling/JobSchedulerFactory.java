/*
 * Creates each kind of scheduler backend around one shared context, so CompositeJobScheduler can
 * choose among them.
 */
package ru.pelraro.util.scheduling;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

public class JobSchedulerFactory {

    private final Context context;

    public JobSchedulerFactory(Context context) {
        this.context = context;
    }

    public FirebaseJobScheduler createFirebaseScheduler() {
        return new FirebaseJobScheduler(context);
    }

    public AlarmJobScheduler createAlarmScheduler() {
        return new AlarmJobScheduler(context);
    }

    /**
     * Marked for API 26 and up; callers must gate it on device support, as CompositeJobScheduler
     * does.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public NativeJobScheduler createNativeScheduler() {
        return new NativeJobScheduler(context);
    }
}
