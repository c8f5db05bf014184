/*
 * Routes each job to one of two backends, the Firebase dispatcher or a platform scheduler, and
 * cancels the same id on the other.
 */
package ru.pelraro.util.scheduling;

import android.support.annotation.NonNull;

import ru.pelraro.utils.DeviceUtils;

public class CompositeJobScheduler implements JobScheduler {

    private final JobScheduler firebaseScheduler;
    private final JobScheduler platformScheduler;
    private final boolean firebasePrimary;

    public CompositeJobScheduler(JobSchedulerFactory factory, boolean firebasePrimary) {
        firebaseScheduler = factory.createFirebaseScheduler();
        platformScheduler = selectPlatformScheduler(factory);
        this.firebasePrimary = firebasePrimary;
    }

    /**
     * The platform side is the native job scheduler where DeviceUtils reports support, otherwise
     * the alarm-based one.
     */
    private JobScheduler selectPlatformScheduler(JobSchedulerFactory factory) {
        return DeviceUtils.supportsNativeJobs() ? factory.createNativeScheduler() : factory.createAlarmScheduler();
    }

    private JobScheduler primary() {
        return firebasePrimary ? firebaseScheduler : platformScheduler;
    }

    private JobScheduler secondary() {
        return firebasePrimary ? platformScheduler : firebaseScheduler;
    }

    @Override
    public void schedule(@NonNull JobParams params) {
        // Urgent jobs go to the platform scheduler whatever firebasePrimary says. For example,
        // with firebasePrimary true a non-urgent job goes to Firebase, while an urgent one goes to
        // the platform side.
        if (params.isUrgent()) {
            platformScheduler.schedule(params);
            firebaseScheduler.cancel(params.getId());
        } else {
            primary().schedule(params);
            secondary().cancel(params.getId());
        }
    }

    @Override
    public void cancel(@NonNull String id) {
        // Both are cancelled because, depending on its urgency, a job may have been placed on
        // either.
        primary().cancel(id);
        secondary().cancel(id);
    }
}
