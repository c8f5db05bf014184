/*
 * Creates the app's named executors. Each gets its own BoundedQueue of PriorityRunnable wrapped in
 * a QueueAdapter, so pools never share queued work. The database, request and IMAP pools have core
 * size equal to maximum size. createThreadPool takes both sizes and a keep-alive value from the
 * caller.
 */
package ru.pelraro.util;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.arbiter.AnalyticsExecutor;
import ru.pelraro.mailbox.arbiter.MeasuredThreadPoolExecutor;
import ru.pelraro.mailbox.arbiter.SlowCommandExecutor;
import ru.pelraro.utils.datastructures.BoundedQueue;

public class ThreadPoolFactory {

    public static ThreadPoolExecutor createThreadPool(Context context, int corePoolSize, int maximumPoolSize, int keepAliveTime, String name) {
        BoundedQueue<PriorityRunnable> poolQueue = new BoundedQueue<>();
        return new MeasuredThreadPoolExecutor(context, corePoolSize, maximumPoolSize, keepAliveTime, 0, TimeUnit.MILLISECONDS, new QueueAdapter(poolQueue), name);

    }

    public static ThreadPoolExecutor createDatabaseExecutor(Context context, int corePoolSize) {
        BoundedQueue<PriorityRunnable> poolQueue = new BoundedQueue<>();
        // Core and maximum are both corePoolSize, so the thread count stays fixed at that number.
        return new SlowCommandExecutor(context, corePoolSize, corePoolSize, 0, TimeUnit.MILLISECONDS, new QueueAdapter(poolQueue), "Database");
    }

    public static ThreadPoolExecutor createRequestExecutor(Context context, int corePoolSize) {
        BoundedQueue<PriorityRunnable> poolQueue = new BoundedQueue<>();
        // Uses the same executor class and fixed sizing as the IMAP pool, but with a caller-chosen
        // size.
        return new AnalyticsExecutor(context, corePoolSize, corePoolSize, 0, TimeUnit.MILLISECONDS, new QueueAdapter(poolQueue), "Request");
    }

    public static ThreadPoolExecutor createImapExecutor(Context context) {
        BoundedQueue<PriorityRunnable> poolQueue = new BoundedQueue<>();
        // Core and maximum of 1 give a single worker, so IMAP tasks run one at a time in queue
        // order.
        return new AnalyticsExecutor(context, 1, 1, 0, TimeUnit.MILLISECONDS, new QueueAdapter(poolQueue), "Imap");
    }
}
