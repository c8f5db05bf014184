// Stand-in for Firebase JobDispatcher (not served by a registry): jobs run through Android's own
// JobScheduler, which starts DispatcherJobService, which starts the app's JobService.
package com.firebase.jobdispatcher;

/**
 * When a job may run: a window of seconds from now.
 */
public class JobTrigger {
    private final int mWindowStart;
    private final int mWindowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        mWindowStart = windowStart;
        mWindowEnd = windowEnd;
    }

    public int getWindowStart() {
        return mWindowStart;
    }

    public int getWindowEnd() {
        return mWindowEnd;
    }
}
