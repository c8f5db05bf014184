/*
 * Thread pool that times each ControllableFutureTask it runs and hands the timing of loggable
 * commands to subclass hooks. beforeExecute stamps the start time; afterExecute stamps the finish
 * time, stores the command's event name, parameter name and duration, asks shouldLog, and when it
 * agrees passes the command's logger parameters to addExtraParams. Subclasses read the stored
 * values through the getters while inside those hooks.
 */
package ru.pelraro.mailbox.arbiter;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.LoggableCommand;
import ru.pelraro.mailbox.content.ConnectionClassManagerWrapper;
import ru.pelraro.util.DeviceClassHolder;

public class MeasuredThreadPoolExecutor extends ThreadPoolExecutor {
    private final Context context;

    /**
     * These fields describe the command that completed most recently, so they are valid only
     * inside addExtraParams and shouldLog during that afterExecute call, which pool threads run
     * one at a time.
     */
    private String eventName;
    private String paramName;
    private long duration;

    public MeasuredThreadPoolExecutor(Context context, int corePoolSize, int maximumPoolSize, int priority, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, String poolName) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new NamedThreadFactory(poolName, priority));
        // Stores the application context, which lasts as long as the process, rather than the
        // context passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        // Runs on the worker thread before every task, whatever its type.
        DeviceClassHolder.initDeviceClass(context);
        super.beforeExecute(t, r);
        if (r instanceof ControllableFutureTask) {
            ControllableFutureTask<?> task = (ControllableFutureTask<?>) r;
            task.setStartTime(System.currentTimeMillis());
        }
    }

    /**
     * Synchronized because the fields are shared by all worker threads; without it one thread
     * could overwrite eventName or duration while another's hook is reading them.
     */
    @Override
    protected synchronized void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        if (r instanceof ControllableFutureTask) {
            ControllableFutureTask<?> task = (ControllableFutureTask<?>) r;
            task.setFinishTime(System.currentTimeMillis());
            Command<?, ?> command = task.getCommand();
            if (command instanceof LoggableCommand) {
                LoggableCommand loggableCommand = (LoggableCommand) command;
                eventName = loggableCommand.getLoggerEventName();
                paramName = loggableCommand.getLoggerParamName();
                // E.g. start 1000 and finish 1250 give 250 ms; both are wall-clock millis, so a
                // clock change during the task skews the result.
                duration = (task.getFinishTime() - task.getStartTime());
                if (shouldLog()) {
                    Map<String, String> params = loggableCommand.getParamsForLogger();
                    addExtraParams(params);
                }
            }
        }
    }

    /**
     * Hook: true here, so every loggable command reaches addExtraParams; subclasses narrow it.
     */
    protected boolean shouldLog() {
        return true;
    }

    /**
     * Hook with nothing to do here; subclasses override it to report.
     */
    protected void addExtraParams(Map<String, String> extraParams) {
    }

    protected String getParamName() {
        return paramName;
    }

    protected String getEventName() {
        return eventName;
    }

    protected Long getDuration() {
        return duration;
    }

    protected Context getContext() {
        return context;
    }

    protected String getDeviceAge() {
        // -1 maps to an empty string, any other value to its decimal text, e.g. 3 gives "3".
        return DeviceClassHolder.getDeviceClass() == -1 ? "" : String.valueOf(DeviceClassHolder.getDeviceClass());
    }

    protected String getNetworkClass() {
        return ConnectionClassManagerWrapper.getCurrentBandwidthQuality().name();
    }
}
