/*
 * Thread pool that may send an analytics event after each loggable command, built from the timing
 * fields its parent collects. It also calls b before and c after each command whose class carries
 * ConnectionMonitored, on one shared object from the connection-class library.
 * MeasuredThreadPoolExecutor.afterExecute stores the event name, parameter name and duration, then
 * calls addExtraParams here with the command's own parameters. beforeExecute and afterExecute both
 * run on the worker thread, so each b call and its c call bracket a single task.
 */
package ru.pelraro.mailbox.arbiter;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTimer;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.mailbox.cmd.server.ConnectionMonitored;

public class AnalyticsExecutor extends MeasuredThreadPoolExecutor {

    public AnalyticsExecutor(Context context, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, String poolName) {
        super(context, corePoolSize, maximumPoolSize, Thread.NORM_PRIORITY, keepAliveTime, unit, workQueue,
                poolName);
    }

    /**
     * Fetched once per pool from the library's static accessor and shared by every worker thread
     * of this pool.
     */
    private final com.facebook.network.connectionclass.c connectionMonitor = com.facebook.network.connectionclass.c.a();

    @Analytics
    @Override
    protected void addExtraParams(Map<String, String> extraParams) {
        super.addExtraParams(extraParams);
        Context context = getContext();
        // The key is the event name plus "_Event", e.g. "Sync" becomes "Sync_Event"; a null name
        // gives "null_Event", as StringBuffer appends null as text.
        String key = new StringBuffer().append(getEventName()).append("_Event").toString();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("request_name", String.valueOf(getParamName()));
        AnalyticsTimer timer = new AnalyticsTimer("100");
        params.put("time", String.valueOf(timer.getTime(getDuration())));
        boolean timerEnabled = timer.isEnabled();
        params.put("Network class", String.valueOf(getNetworkClass()));
        boolean reportNetworkClass = timerEnabled;
        params.put("Device Age", String.valueOf(getDeviceAge()));
        boolean reportDeviceAge = timerEnabled;
        // Added last, so a command parameter with the same key, e.g. "time", replaces the computed
        // value.
        params.putAll(extraParams);
        // reportDeviceAge holds timer.isEnabled(), so the event is logged only when the context
        // isn't AnalyticsExempt and the timer reports not enabled.
        if (!(context instanceof AnalyticsExempt) && !reportDeviceAge) {
            AnalyticsTracker.from(context).logEvent(key, params);
        }
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        if (r instanceof ControllableFutureTask) {
            if (isAnnotated((ControllableFutureTask<?>) r)) {
                connectionMonitor.b();
            }
        }
        super.beforeExecute(t, r);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        if (r instanceof ControllableFutureTask) {
            if (isAnnotated((ControllableFutureTask<?>) r)) {
                connectionMonitor.c();
            }
        }
        super.afterExecute(r, t);
    }

    private boolean isAnnotated(ControllableFutureTask<?> r) {
        // Reads the command's runtime class, so the annotation has to be on the concrete command
        // class, or inherited through @Inherited if ConnectionMonitored declares it.
        return r.getCommand().getClass().getAnnotation(ConnectionMonitored.class) != null;
    }

}
