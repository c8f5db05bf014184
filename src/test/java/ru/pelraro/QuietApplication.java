/*
 * Hooks Robolectric's per-test lifecycle into the app. afterTest stops the request arbiter,
 * waiting up to a second, and then waits up to five seconds for a marker task queued behind the
 * callbacks already on the callback executor.
 */
package ru.pelraro;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.CommandExecutors;

/**
 * Test helper: the app, which at the end of each test stops its commands and lets the callbacks
 * already queued run. Robolectric hands an old context the next test's content provider, so work
 * left running would write into the next test's database.
 */
public class QuietApplication extends MailApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        RequestArbiter arbiter = RequestArbiter.fromContext(this);
        if (arbiter != null) {
            arbiter.stop(1, TimeUnit.SECONDS);
        }
        // The latch counts down only when the executor reaches this task. If the executor runs
        // tasks in order, every callback queued before it has run once the await returns.
        CountDownLatch callbacks = new CountDownLatch(1);
        CommandExecutors.callbackExecutor().execute(callbacks::countDown);
        try {
            // On timeout the await returns false and the test ends anyway. An interrupt is
            // restored instead of being lost.
            callbacks.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
