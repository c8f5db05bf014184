// Stand-in for Firebase JobDispatcher (not served by a registry): jobs run through Android's own
// JobScheduler, which starts DispatcherJobService, which starts the app's JobService.
package com.firebase.jobdispatcher;

public interface Driver {
    int schedule(Job job);

    int cancel(String tag);
}
