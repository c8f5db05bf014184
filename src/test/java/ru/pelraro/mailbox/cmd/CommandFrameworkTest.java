/*
 * Runs commands through the application's RequestArbiter and checks how groups, executor pools,
 * cancellation, reuse of pending work, and stop and start behave. Each test builds Step commands
 * that append "name@thread" to the shared mLog, submits them alone or inside a CommandGroup, then
 * asserts on results, log order and thread names. A Step with a gate latch holds its pool busy
 * until the test opens the gate. That is how a test keeps later commands pending long enough to
 * cancel them or to submit an equal one. Steps append to mLog from pool threads while the test
 * thread reads it.
 */
package ru.pelraro.mailbox.cmd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ru.pelraro.TestServer;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules of the command framework as the app's request arbiter applies them: groups, pools,
 * cancellation, reuse of pending work, stop and start.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandFrameworkTest {

    /**
     * Synchronized because Steps append from executor threads while the test thread reads and
     * clears the list.
     */
    private final List<String> mLog = Collections.synchronizedList(new ArrayList<String>());
    private RequestArbiter mArbiter;

    @Before
    public void setUp() {
        // Fetched before every test, so each test submits to the arbiter of the current
        // Robolectric application.
        mArbiter = RequestArbiter.fromContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Logs its name and the thread it ran on; waits for its gate first when it has one.
     */
    private class Step extends Command<String, String> {
        /**
         * Pool name passed to getSingleCommandExecutor; "NETWORK" and "DATABASE" give the
         * "Request#" and "Database#" thread names the first test asserts on.
         */
        private final String mPool;
        /**
         * When null the step runs straight through; otherwise it blocks in onExecute until the
         * test counts the latch down.
         */
        private final CountDownLatch mGate;
        /**
         * Counted down before the gate wait, so a test can tell that the step really started
         * before it cancels.
         */
        final CountDownLatch mStarted = new CountDownLatch(1);
        /**
         * Execution count; a value of 0 after the test proves that the command never reached
         * onExecute.
         */
        final AtomicInteger mRuns = new AtomicInteger();

        Step(String name, String pool, CountDownLatch gate) {
            super(name);
            mPool = pool;
            mGate = gate;
        }

        @Override
        protected String onExecute(CommandContext context) {
            // Counted before the gate, so a step that is interrupted while waiting still shows one
            // run.
            mRuns.incrementAndGet();
            mStarted.countDown();
            try {
                if (mGate != null) {
                    mGate.await();
                }
            } catch (InterruptedException e) {
                // An interrupt while blocked on the gate, which is what cancelling a running step
                // causes in the cancel test, ends the step without logging. That is why mLog stays
                // empty there.
                return null;
            }
            // Logged before the "fail" check, so a failing step still leaves one entry and the
            // first test counts 4 entries for 4 steps.
            mLog.add(getParams() + "@" + Thread.currentThread().getName());
            if (getParams().equals("fail")) {
                // The group turns this exception into a null result for the step and carries on
                // with the next command.
                throw new IllegalStateException("fails");
            }
            return getParams();
        }

        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext context) {
            return context.getSingleCommandExecutor(mPool);
        }
    }

    @Test
    public void groupRunsItsCommandsOneByOneEachOnItsPool() throws Exception {
        final List<Object> results = new ArrayList<>();
        CommandGroup group = new CommandGroup() {
            @Override
            protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
                // Each child's result is collected in the order the group runs the children; a
                // failed child adds null.
                R result = super.onExecuteCommand(command, context);
                results.add(result);
                if ("a".equals(result)) {
                    // Added while the group is running, after "fail" and "b" are already queued,
                    // so "late" runs last. Expected results: a, null, b, late.
                    addCommand(new Step("late", "DATABASE", null));
                }
                return result;
            }

            @Override
            protected void onExecutionComplete() {
                // Called once after the last child, including the one added late, so the whole
                // list becomes the group's result.
                setResult(results);
            }
        };
        group.addCommand(new Step("a", "NETWORK", null));
        group.addCommand(new Step("fail", "DATABASE", null));
        group.addCommand(new Step("b", "DATABASE", null));

        assertEquals(Arrays.asList("a", null, "b", "late"), group.execute(mArbiter).get(5, TimeUnit.SECONDS));
        // Entry 0 is "a", which ran on the NETWORK pool; entry 2 is "b" on DATABASE, because entry
        // 1 is the logged "fail".
        assertTrue(mLog.get(0), mLog.get(0).startsWith("a@Request#"));
        assertTrue(mLog.get(2), mLog.get(2).startsWith("b@Database#"));
        assertEquals(4, mLog.size());
    }

    @Test
    public void cancelledGroupStopsItsRunningCommandAndSkipsTheRest() throws Exception {
        // Counted down in finally, so the test can wait until the group's own onExecute has
        // returned, whether it returned normally or by cancellation.
        final CountDownLatch ended = new CountDownLatch(1);
        CommandGroup group = new CommandGroup() {
            @Override
            protected Object onExecute(CommandContext context) {
                try {
                    return super.onExecute(context);
                } finally {
                    ended.countDown();
                }
            }
        };
        // The gate is never opened; only cancellation can end this step.
        Step first = new Step("first", "NETWORK", new CountDownLatch(1));
        Step second = new Step("second", "NETWORK", null);
        group.addCommand(first);
        group.addCommand(second);
        final boolean[] told = new boolean[1];
        CommandCallbacks<Object> running = group.execute(mArbiter).observe(CommandExecutors.mainThread(), new CommandObserverImpl<Object>() {
            @Override
            public void onCancelled() {
                told[0] = true;
            }
        });
        // Cancelling before the first step starts would test the pending case instead of stopping
        // a running command.
        assertTrue(first.mStarted.await(5, TimeUnit.SECONDS));

        running.cancel();

        // Waiting for the group to finish makes the checks below see its final state.
        assertTrue(ended.await(5, TimeUnit.SECONDS));
        assertTrue(group.isCancelled());
        assertTrue(first.isCancelled());
        assertEquals(0, second.mRuns.get());
        assertTrue(mLog.isEmpty());
        // onCancelled is delivered through the main-thread executor, so the test polls the flag
        // instead of reading it at once.
        TestServer.await(() -> told[0]);
    }

    @Test
    public void cancelledPendingCommandNeverRuns() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        // The blocker takes the SYNC pool, so "queued" stays pending behind it.
        Step blocker = new Step("blocker", "SYNC", gate);
        blocker.execute(mArbiter);
        Step queued = new Step("queued", "SYNC", null);
        CommandCallbacks<String> pending = queued.execute(mArbiter);

        // Cancelled before the gate opens, while "queued" has not started.
        pending.cancel();
        gate.countDown();

        assertTrue(queued.isCancelled());
        // "after" is queued behind "queued"; once its result arrives, "queued" would already have
        // run if cancel had not removed it.
        new Step("after", "SYNC", null).execute(mArbiter).get(5, TimeUnit.SECONDS);
        assertEquals(0, queued.mRuns.get());
        assertEquals(Arrays.asList("blocker", "after"), Arrays.asList(mLog.get(0).split("@")[0], mLog.get(1).split("@")[0]));
    }

    @Test
    public void equalCommandsShareOnePendingTaskAndItsResult() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        // Holds SYNC, so "x" and "y" stay pending and can be matched against each other.
        new Step("blocker", "SYNC", gate).execute(mArbiter);
        Step one = new Step("x", "SYNC", null);
        Step two = new Step("x", "SYNC", null);
        Step other = new Step("y", "SYNC", null);
        CommandCallbacks<String> first = one.execute(mArbiter);
        final Command<?, ?>[] completed = new Command[1];
        // Submitted through the data manager, so its completion listener reports which command
        // finished.
        CommonDataManager.from(RuntimeEnvironment.getApplication()).submitRequest(two, command -> completed[0] = command);
        CommandCallbacks<String> third = other.execute(mArbiter);
        // An equal command (same params on the same pool) gets the callbacks of the pending "x"
        // task instead of a new one.
        assertSame(first, two.execute(mArbiter));
        // Different params ("y") give a separate task with its own callbacks.
        assertNotSame(first, third);

        gate.countDown();

        TestServer.await(() -> completed[0] != null);
        // The command handed to the listener carries the shared result "x".
        assertEquals("x", completed[0].getResult());
        assertEquals("y", third.get(5, TimeUnit.SECONDS));
        // Only one of the two equal steps ran; it is not asserted which.
        assertEquals(1, one.mRuns.get() + two.mRuns.get());
    }

    @Test
    public void stoppedArbiterRefusesCommandsUntilStarted() throws Exception {
        // Runs one command first, so stop is tested against an arbiter that has already worked.
        new Step("before", "DATABASE", null).execute(mArbiter).get(5, TimeUnit.SECONDS);
        mLog.clear();
        // Nothing is running, so stop finishes within the 1 s limit and returns true.
        assertTrue(mArbiter.stop(1, TimeUnit.SECONDS));
        assertFalse(mArbiter.hasActiveCommands());
        try {
            // After stop, get fails with ExecutionException instead of running the step; the empty
            // log proves it never executed.
            new Step("refused", "DATABASE", null).execute(mArbiter).get(5, TimeUnit.SECONDS);
            fail("a stopped arbiter ran a command");
        } catch (ExecutionException expected) {
            assertTrue(mLog.isEmpty());
        }

        // start re-enables submission on the same arbiter instance, as the final command's result
        // shows.
        mArbiter.start();

        assertEquals("run", new Step("run", "DATABASE", null).execute(mArbiter).get(5, TimeUnit.SECONDS));
    }
}
