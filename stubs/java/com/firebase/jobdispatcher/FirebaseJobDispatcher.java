// Stand-in for Firebase JobDispatcher (not served by a registry): jobs run through Android's own
// JobScheduler, which starts DispatcherJobService, which starts the app's JobService.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    private final Driver mDriver;

    public FirebaseJobDispatcher(Driver driver) {
        mDriver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Schedules the job, replacing one with the same tag; returns the driver's result code (0 = done).
     */
    public int a(Job job) {
        return mDriver.schedule(job);
    }

    public int cancel(String tag) {
        return mDriver.cancel(tag);
    }
}
