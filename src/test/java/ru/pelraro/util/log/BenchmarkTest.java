/*
 * Microbenchmarks comparing the cost per call of this library's Log, direct logcat, executor
 * submission with pooled Runnables, Handler messaging with and without work on the receiving
 * thread, and StringBuilder reuse. Each Benchmark runs itself on a number of threads, busy-waiting
 * between calls to simulate gaps. The time of a gap-only loop is subtracted, and the average
 * nanoseconds per call is kept. All benchmarks are measured first and then printed to logcat.
 * @Suppress keeps the class out of normal test suites.
 */
package ru.pelraro.util.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.test.suitebuilder.annotation.Suppress;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import junit.framework.TestCase;

@Suppress
public class BenchmarkTest extends TestCase {

    /**
     * Number of timed calls per thread. The per-iteration average divides by this number times the
     * thread count.
     */
    private static final int MEASURE_ITERATIONS_COUNT = 50000;
    /**
     * Untimed calls per thread made before measuring starts.
     */
    private static final int WARM_UP_ITERATIONS_COUNT = 15000;
    public void testSpeed() throws InterruptedException {
        List<Benchmark> benchmarks = Arrays.<Benchmark>asList(
                new LogBenchmark(0, 1),
                new LogBenchmark(10000, 1),
                new LogBenchmark(100000, 1),
                new LogBenchmark(0, 3),
                new LogBenchmark(10000, 3),
                new LogBenchmark(100000, 3),
                new LogBenchmark(0, 6),
                new LogBenchmark(10000, 6),
                new LogBenchmark(100000, 6),

                new ExecutorServiceBenchmark(0, 1),
                new ExecutorServiceBenchmark(1000, 1),
                new ExecutorServiceBenchmark(0, 3),
                new ExecutorServiceBenchmark(1000, 3),
                new ExecutorServiceBenchmark(100000, 3),
                new ExecutorServiceBenchmark(1000000, 3),

                new LogcatBenchmark(0, 1),
                new LogcatBenchmark(1000, 1),
                new LogcatBenchmark(100000, 1),
                new LogcatBenchmark(0, 3),
                new LogcatBenchmark(1000, 3),
                new LogcatBenchmark(100000, 3),

                new HandlerBenchmarkWithLoadOnThread(0, 1),
                new HandlerBenchmarkWithLoadOnThread(1000, 1),
                new HandlerBenchmarkWithLoadOnThread(10000, 1),
                new HandlerBenchmarkWithLoadOnThread(100000, 1),
                new HandlerBenchmarkWithLoadOnThread(1000000, 1),
                new HandlerBenchmarkWithLoadOnThread(0, 3),
                new HandlerBenchmarkWithLoadOnThread(1000, 3),
                new HandlerBenchmarkWithLoadOnThread(10000, 3),
                new HandlerBenchmarkWithLoadOnThread(100000, 3),

                new HandlerBenchmarkWithNoLoadOnThread(0, 1),
                new HandlerBenchmarkWithNoLoadOnThread(1000, 1),
                new HandlerBenchmarkWithNoLoadOnThread(10000, 1),
                new HandlerBenchmarkWithNoLoadOnThread(0, 3),
                new HandlerBenchmarkWithNoLoadOnThread(1000, 3),
                new HandlerBenchmarkWithNoLoadOnThread(10000, 3),

                new StringBuilderBenchmark(0, 1),
                new StringBuilderBenchmark(1000, 1),
                new StringBuilderBenchmark(0, 3),
                new StringBuilderBenchmark(1000, 3),
                new StringBuilderBenchmark(10000, 3)
        );
        // Printing waits until every benchmark has run, so the result lines are not interleaved
        // with logging from the running benchmarks.
        for (Benchmark benchmark : benchmarks)
            benchmark.measure();
        for (Benchmark benchmark : benchmarks)
            benchmark.printResults();
    }

    /**
     * The Benchmark is itself the Runnable given to every worker thread. All threads add their
     * measured time to one AtomicLong. mTimePerIteration is written only after the pool has
     * finished.
     */
    private static abstract class Benchmark implements Runnable {
        private final AtomicLong mTimeOfAllMeasurements = new AtomicLong(0);
        private final int mSleepTime;
        private final int mThreads;
        private long mTimePerIteration;

        protected Benchmark(int sleepTime, int threads) {
            mSleepTime = sleepTime;
            mThreads = threads;
        }

        /**
         * Submissions are spaced by sleepTime/threads busy-wait nanoseconds to stagger the
         * threads. For example, 10000 ns and 3 threads gives 3333 ns between starts. With 3
         * threads and 1,500,000,000 ns in total, the average is 1.5e9 / (50000*3) = 10000 ns per
         * iteration.
         */
        public void measure() throws InterruptedException {
            final ExecutorService service = Executors.newFixedThreadPool(mThreads);
            for (int i = 0; i < mThreads; i++) {
                sleepNanos(mSleepTime / mThreads);
                service.execute(this);
            }
            service.shutdown();
            // Throws after 10 minutes if the workers have not finished.
            if (!service.awaitTermination(10, TimeUnit.MINUTES))
                throw new RuntimeException("Too long!");
            mTimePerIteration = mTimeOfAllMeasurements.get() / (MEASURE_ITERATIONS_COUNT * mThreads);
        }

        @Override
        public void run() {
            int val = 0;
            for (int i = 0; i < WARM_UP_ITERATIONS_COUNT; i++) {
                val += doWork(i);
                val += sleepNanos(mSleepTime);
            }

            long timeWithSleep = 0;
            // Without gaps there is nothing to subtract, and timeWithSleep stays 0.
            if( mSleepTime > 0 ) {
                long startWithSleep = System.nanoTime();
                for (int i = 0; i < MEASURE_ITERATIONS_COUNT; i++) {
                    val += sleepNanos(mSleepTime);
                }
                timeWithSleep = System.nanoTime() - startWithSleep;
            }

            long start = System.nanoTime();
            if( mSleepTime > 0 ) {
                for (int i = 0; i < MEASURE_ITERATIONS_COUNT; i++) {
                    val += doWork(i);
                    val += sleepNanos(mSleepTime);
                }
            } else {
                for (int i = 0; i < MEASURE_ITERATIONS_COUNT; i++) {
                    val += doWork(i);
                }
            }
            final long time = (System.nanoTime() - start);

            // For example, 600 ms with work and gaps minus 500 ms of gaps alone adds 100 ms for
            // this thread.
            mTimeOfAllMeasurements.addAndGet(time - timeWithSleep);
            android.util.Log.v("Test", String.valueOf(val));
        }

        /**
         * Busy-waits instead of sleeping, so the thread stays on the CPU. The squaring is only
         * there to keep the loop busy: starting from 2, it goes 4, 16, 256, 65536, then wraps to 0
         * and stays there. With nanos 0 the loop exits immediately.
         */
        private int sleepNanos(int nanos) {
            final long start = System.nanoTime();
            int val = 2;
            while (System.nanoTime() - start < nanos) {
                val = val * val;
            }
            return val;
        }

        public void printResults() {
            // Calls per second is one billion divided by the nanoseconds per call. For example,
            // 250 ns gives 4,000,000/s.
            long perSecond = 1000000000L / mTimePerIteration;
            android.util.Log.i("Benchmark", String.format("%40s %10sns/i, %7s/s (%dns sleeps, %d threads)", getClass().getSimpleName(),
                    mTimePerIteration, perSecond, mSleepTime, mThreads));
        }

        protected abstract int doWork(int iteration);
    }

    /**
     * Builds the same string as StringBuilderBenchmark, but with the + operator.
     */
    private static class StringConcatBenchmark extends Benchmark {
        private StringConcatBenchmark(int sleepTime, int threads) {
            super(sleepTime, threads);
        }

        @Override
        protected int doWork(int iteration) {
            final String qwe = "AaaAaaAaaAaaAaa sdas: " + iteration + "sdaslkdjas: "+iteration;
            return qwe.length();
        }
    }

    private static class StringBuilderBenchmark extends Benchmark {

        /**
         * Each worker thread gets its own builder, reused across all of that thread's iterations.
         * StringBuilder is not synchronized, so sharing one builder between threads would mix
         * their content.
         */
        private final ThreadLocal<StringBuilder> mThreadLocal = new ThreadLocal<StringBuilder>();

        private StringBuilderBenchmark(int sleepTime, int threads) {
            super(sleepTime, threads);
        }

        @Override
        protected int doWork(int iteration) {
            StringBuilder builder = mThreadLocal.get();
            if( builder == null ) {
                builder = new StringBuilder();
                mThreadLocal.set(builder);
            }

            // Clears the previous contents while keeping the capacity already allocated.
            builder.setLength(0);

            final String qwe =
                    builder
                            .append("AaaAaaAaaAaaAaa sdas: ")
                            .append(iteration)
                            .append("sdaslkdjas: ")
                            .append(iteration)
                            .toString();

            return qwe.length();
        }
    }

    private static class LogcatBenchmark extends Benchmark {

        private LogcatBenchmark(int sleepTime, int threads) {
            super(sleepTime, threads);
        }

        @Override
        protected int doWork(int iteration) {
            // Baseline: one direct logcat write per call, with none of this library's queuing.
            android.util.Log.i("Test", "TestTest");
            return iteration;
        }
    }

    private static class HandlerBenchmarkWithNoLoadOnThread extends Benchmark {
        /**
         * The second argument is the thread priority. The thread receives the messages sent by
         * doWork.
         */
        private final HandlerThread mThread = new HandlerThread("Test", 1);
        private final TestHandler mHandler;

        HandlerBenchmarkWithNoLoadOnThread(int sleepTime, int threads) {
            super(sleepTime, threads);
            // The thread is started in the constructor, so getLooper, which waits for the looper
            // to be prepared, returns a usable looper. This means each instance has a running
            // thread from construction onward.
            mThread.start();
            mHandler = new TestHandler(mThread.getLooper());
        }

        @Override
        public void measure() throws InterruptedException {
            super.measure();
            // Quitting the looper ends the thread and discards messages still queued, so one
            // benchmark's leftover messages do not run during the next.
            mThread.getLooper().quit();
            System.gc();
        }

        @Override
        protected int doWork(int iteration) {
            // Only the cost of obtaining and posting a message is measured. The receiving handler
            // does nothing extra.
            mHandler.obtainMessage(0, null).sendToTarget();
            return iteration;
        }

        private static final class TestHandler extends Handler {
            TestHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        }
    }

    private static class ExecutorServiceBenchmark extends Benchmark {
        /**
         * Matches the CascadeLogHandler executor: one thread and an unbounded FIFO queue.
         */
        private final ExecutorService mService = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());

        private final RunnablePool mPool = new RunnablePool();

        /**
         * Incremented from several threads, so atomic counters are used. printResults shows the
         * created and reused counts.
         */
        private AtomicInteger mRunnablesCreated = new AtomicInteger();
        private AtomicInteger mRunnablesReused = new AtomicInteger();

        protected ExecutorServiceBenchmark(int sleepTime, int threads) {
            super(sleepTime, threads);
        }

        @Override
        protected int doWork(int iteration) {
            mService.execute(mPool.obtain());
            return iteration;
        }

        @Override
        public void measure() throws InterruptedException {
            super.measure();
            // shutdownNow drops Runnables that are still queued, then waits up to a minute for the
            // running one to finish.
            mService.shutdownNow();
            mService.awaitTermination(1, TimeUnit.MINUTES);
        }

        @Override
        public void printResults() {
            super.printResults();
            android.util.Log.i("Benchmark", "Runnables created: " + mRunnablesCreated.get() + ", reused:" + mRunnablesReused.get());
        }

        /**
         * A non-static inner class, so obtain can update the outer benchmark's counters. Each
         * Runnable returns itself to the queue after running, so steady submission mostly reuses
         * instances rather than creating new ones.
         */
        private class RunnablePool {
            public static final int POOL_SIZE = 1000;
            private final Queue<Runnable> mPool = new ConcurrentLinkedQueue<Runnable>();

            public Runnable obtain() {
                Runnable runnable = mPool.poll();
                if (runnable == null) {
                    mRunnablesCreated.incrementAndGet();
                    runnable = createRunnable();
                } else
                    mRunnablesReused.incrementAndGet();
                return runnable;
            }

            private Runnable createRunnable() {
                return new Runnable() {
                    @Override
                    public void run() {
                        android.util.Log.i("Test", "TestTest");
                        // Returns this Runnable to the pool after logging, so a later obtain can
                        // hand it out again.
                        release(this);
                    }
                };
            }

            @SuppressWarnings({ "unchecked", "rawtypes" })
            public void release(Runnable runnable) {
                // Keeps at most about POOL_SIZE idle Runnables. When the pool is full, the
                // returned Runnable is not stored and is left for garbage collection.
                if (mPool.size() < POOL_SIZE) {
                    mPool.offer(runnable);
                }
            }
        }
    }

    private static class HandlerBenchmarkWithLoadOnThread extends Benchmark {
        private final HandlerThread mThread = new HandlerThread("Test", 1);
        private final TestHandler mHandler;

        HandlerBenchmarkWithLoadOnThread(int sleepTime, int threads) {
            super(sleepTime, threads);
            mThread.start();
            mHandler = new TestHandler(mThread.getLooper());
        }

        @Override
        protected int doWork(int iteration) {
            mHandler.obtainMessage(0, null).sendToTarget();
            return iteration;
        }

        @Override
        public void measure() throws InterruptedException {
            super.measure();
            mThread.getLooper().quit();
            System.gc();
        }

        private static final class TestHandler extends Handler {
            TestHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The load: every message causes a logcat write on the handler thread.
                android.util.Log.i("Test", "TestTest");
            }
        }
    }

    @LogConfig(logTag = "Test")
    private static class LogBenchmark extends Benchmark {
        static {
            // Runs once, when the class is initialised. It installs a single adb handler at
            // Level.ALL before the instance field initialiser below calls getLog.
            Log.setHandlers(Arrays.asList(LogHandlers.newAdbLogHandler(Level.ALL)));
        }

        private final Log mLog = Log.getLog(LogBenchmark.class);

        protected LogBenchmark(int sleepTime, int threads) {
            super(sleepTime, threads);
        }

        @Override
        protected int doWork(int iteration) {
            // The string concatenation is built on every call, so its cost is part of the measured
            // time.
            mLog.i("Test! " + iteration + "Test! " + iteration);
            return iteration;
        }
    }
}
