/*
 * Runs every test method of LogTest as a JUnit 3 suite within one Robolectric test and fails with
 * all its failures and errors joined into the message.
 */
package ru.pelraro.util.log;

import android.app.Application;

import junit.framework.TestFailure;
import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.assertTrue;

/**
 * LogTest is a JUnit 3 case whose logger thread and logcat handler need the Android runtime, so it
 * runs here inside Robolectric's sandbox instead of on the plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogUnderRobolectricTest {

    @Test
    public void logTestPasses() {
        TestResult result = new TestResult();
        new TestSuite(LogTest.class).run(result);
        StringBuilder failures = new StringBuilder();
        // JUnit 3 keeps assertion failures and thrown errors in separate lists, so both are
        // collected.
        for (TestFailure failure : Collections.list(result.failures())) {
            failures.append(failure).append('\n');
        }
        for (TestFailure failure : Collections.list(result.errors())) {
            failures.append(failure).append('\n');
        }
        // A run count above zero keeps an empty suite from passing.
        assertTrue(failures.toString(), result.wasSuccessful() && result.runCount() > 0);
    }
}
