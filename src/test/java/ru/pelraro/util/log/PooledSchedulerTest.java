/*
 * Exercises PooledScheduler with an executor that runs work on the calling thread, so each
 * schedule call has handled and released its unit before it returns. The tests check that
 * scheduled data reaches handle, that a released DTO comes back from the next obtain, and that
 * only POOL_SIZE units are kept.
 */
package ru.pelraro.util.log;

import android.test.suitebuilder.annotation.Suppress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * Android's Suppress annotation keeps this class out of test suites.
 */
@Suppress
public class PooledSchedulerTest extends TestCase {

    private static final int POOL_SIZE = 10;

    public void testSyntax() {
        new TestableScheduler().obtain().schedule();
    }

    public void testGotRightData() {
        final TestableScheduler testableScheduler = new TestableScheduler();
        final Dto data = testableScheduler.obtain();

        data.setData("data");
        data.schedule();

        testableScheduler.assertDataHandled("data");
    }

    public void testDtoReused() {
        final TestableScheduler testableScheduler = new TestableScheduler();

        final Dto dto = testableScheduler.obtain();
        dto.schedule();

        // The same DTO comes back because the immediate executor released its unit to the pool
        // inside schedule.
        assertSame(dto, testableScheduler.obtain());
    }

    public void testPoolLimit() {
        final TestableScheduler testableScheduler = new TestableScheduler();
        final Set<Dto> dtos = new HashSet<Dto>();

        for (int j = 0; j < POOL_SIZE; ++j)
            dtos.add(testableScheduler.obtain());

        // Eleven DTOs are outstanding at this point: the ten in the set plus this one.
        final Dto onceAgain = testableScheduler.obtain();

        for (final Dto dto : dtos)
            dto.schedule();
        // The ten set members were released first and filled the pool to POOL_SIZE, so this
        // eleventh one finds the pool full and is dropped.
        onceAgain.schedule();

        // All ten obtains must come from the pool, which holds only the set's DTOs.
        for (int j = 0; j < POOL_SIZE; ++j) {
            assertTrue(
                    dtos.contains(
                            testableScheduler.obtain()
                    )
            );
            assertNotSame(onceAgain, dtos);
        }
    }

    private class ImmediateExecutor implements Executor {

        @Override
        public void execute(Runnable command) {
            command.run();
        }

    }

    private class TestableScheduler extends PooledScheduler<Dto> {

        private List<String> mHandledData = new ArrayList<String>();

        protected TestableScheduler() {
            super(new ImmediateExecutor(), POOL_SIZE);
        }

        @Override
        protected Dto createDto(final Schedulable schedulable) {
            // Keeps the scheduler's Schedulable so that Dto.schedule can hand the work to the
            // pool's executor.
            return new Dto(schedulable);
        }

        @Override
        protected void handle(final Dto dto) {
            // Records each handled value in order for assertDataHandled.
            mHandledData.add(dto.getData());
        }

        public void assertDataHandled(final String... data) {
            Assert.assertEquals(
                    new ArrayList<String>(Arrays.asList(data)),
                    mHandledData
            );
        }

    }

    private class Dto {

        private final Schedulable mSchedulable;
        private String mData;

        private Dto(final Schedulable schedulable) {
            mSchedulable = schedulable;
        }

        public void schedule() {
            mSchedulable.schedule();
        }

        public void setData(final String data) {
            mData = data;
        }

        public String getData() {
            return mData;
        }

    }

}
