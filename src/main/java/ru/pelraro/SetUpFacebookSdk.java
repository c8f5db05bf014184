/*
 * Gives the Facebook SDK its own thread pool whose failures are logged instead of thrown. Each
 * submitted task is wrapped so any Throwable it raises is caught and logged, and exceptions thrown
 * by execute itself are caught too. Tasks the pool cannot accept are dropped with a warning.
 */
package ru.pelraro;

import com.facebook.FacebookSdk;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.pelraro.util.log.Log;

public class SetUpFacebookSdk implements MailApplication.SetUpStep {

    private static final Log LOG = Log.getLog(SetUpFacebookSdk.class);

    @Override
    public void setUp(MailApplication application) {
        FacebookSdk.setExecutor(createExecutor());
    }

    private Executor createExecutor() {
        int deviceProcessorsCount = Runtime.getRuntime().availableProcessors();
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(128);
        RejectionLogger rejectionHandler = new RejectionLogger();
        // Sizes scale with processor count: on 4 processors core is 5 and max is 9, idle extra
        // threads end after 1 second, and up to 128 tasks wait in the queue. Threads beyond the
        // core count start only once the queue is full.
        return new SafeThreadPoolExecutor(deviceProcessorsCount + 1, deviceProcessorsCount * 2 + 1, 1, TimeUnit.SECONDS, workQueue, rejectionHandler);
    }

    /**
     * Called when the executor cannot accept a task; the task is dropped after logging.
     */
    private static class RejectionLogger implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            LOG.w("FacebookAnalytics Executor rejectedExecution");
        }
    }

    private static class SafeThreadPoolExecutor extends ThreadPoolExecutor {

        public SafeThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler rejectedExecutionHandler) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, rejectedExecutionHandler);
        }

        @Override
        public void execute(Runnable command) {
            // Keeps a RuntimeException from execute out of the SDK's calling code; in that case
            // the task does not run.
            try {
                super.execute(new RunnableWrapper(command));
            } catch (RuntimeException ex) {
                LOG.d("FB throw unchecked exception : ", ex);
            }
        }
    }

    private static final class RunnableWrapper implements Runnable {

        private final Runnable mWrapped;

        private RunnableWrapper(Runnable command) {
            mWrapped = command;
        }

        @Override
        public void run() {
            try {
                mWrapped.run();
            } catch (Throwable ex) {
                LOG.d("FB throw unchecked exception : ", ex);
            }
        }
    }
}
