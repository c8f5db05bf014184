/*
 * Builds a thread pool for a pool name, leaving construction to ThreadPoolFactory. Every call
 * makes a new pool, even for a name seen before, so a caller wanting one pool per name has to keep
 * the result.
 */
package ru.pelraro.mailbox.arbiter;

import android.content.Context;
import android.os.Build;

import java.util.concurrent.ThreadPoolExecutor;

import ru.pelraro.util.ThreadPoolFactory;

public class ExecutorFactory {

    public ThreadPoolExecutor create(Context context, String name) {
        final ThreadPoolExecutor executor;
        // Names must match exactly, case included; any other name throws, and a null name makes
        // the string switch throw NullPointerException.
        switch (name) {
            case "FILE_IO":
                executor = ThreadPoolFactory.createThreadPool(context, 1, 3, Thread.NORM_PRIORITY, "FileIO");
                break;
            case "CACHE_IO":
                executor = ThreadPoolFactory.createThreadPool(context, 1, 1, Thread.NORM_PRIORITY, "CacheIO");
                break;
            case "COMPUTATION":
                // On API 17 and later this argument is the processor count plus one, e.g. 5 on a
                // 4-core device; older releases get 2.
                executor = ThreadPoolFactory.createThreadPool(context, 1, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? Runtime.getRuntime().availableProcessors() + 1 : 2, Thread.NORM_PRIORITY, "Computation");
                break;
            case "DATABASE":
                executor = ThreadPoolFactory.createDatabaseExecutor(context, 1);
                break;
            case "NETWORK":
                executor = ThreadPoolFactory.createRequestExecutor(context, 4);
                break;
            case "SYNC":
                // SYNC, SERIAL and CACHE_IO pass the same numbers but each call still yields its
                // own separate, separately named pool.
                executor = ThreadPoolFactory.createThreadPool(context, 1, 1, Thread.NORM_PRIORITY, "Sync");
                break;
            case "IMAP":
                executor = ThreadPoolFactory.createImapExecutor(context);
                break;
            case "SERIAL":
                executor = ThreadPoolFactory.createThreadPool(context, 1, 1, Thread.NORM_PRIORITY, "Serial");
                break;
            case "ADVERTISING":
                executor = ThreadPoolFactory.createRequestExecutor(context, 1);
                break;
            case "IPC":
                executor = ThreadPoolFactory.createThreadPool(context, 1, 5, Thread.NORM_PRIORITY, "IPC");
                break;
            default:
                throw new IllegalStateException("Unable to create executor service for " + name + " pool");
        }
        return executor;
    }
}
