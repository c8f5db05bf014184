/*
 * Pool that writes a warning for loggable commands running longer than one second, giving their
 * event name, parameter name, duration and parameters.
 */
package ru.pelraro.mailbox.arbiter;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.W, logTag = "SlowCommandExecutor")
public class SlowCommandExecutor extends MeasuredThreadPoolExecutor {
    private static final Log LOG = Log.getLog(SlowCommandExecutor.class);

    public SlowCommandExecutor(Context context, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, String poolName) {
        super(context, corePoolSize, maximumPoolSize, Thread.NORM_PRIORITY, keepAliveTime, unit, workQueue,
                poolName);
    }

    @Override
    protected void addExtraParams(Map<String, String> extraParams) {
        super.addExtraParams(extraParams);
        // Reached only when shouldLog passed, so every line written here is for a slow command.
        LOG.w("Slow command " + getEventName() + " (" + getParamName() + ") took " + getDuration() + " ms " + extraParams);
    }

    @Override
    protected boolean shouldLog() {
        // Strictly greater: a 1000 ms command is not logged, a 1001 ms one is.
        return getDuration() > 1000;
    }
}
