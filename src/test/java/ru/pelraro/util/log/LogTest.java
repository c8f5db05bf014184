/*
 * Checks how Log builds tags from LogConfig annotations: the default for unannotated objects, a
 * direct annotation, one inherited from a superclass, and one shadowed by a nearer subclass. It
 * also checks that an over-long message arrives cut to 6400 characters. Each test routes the
 * shared static Log through a capturing handler and compares events with the identity hash code
 * masked out.
 */
package ru.pelraro.util.log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.Assert;
import junit.framework.TestCase;

public class LogTest extends TestCase {

    public static final String MAIL_APPLICATION_IDENTITY = "MailApplication@identity";
    private TestableLogHandler mLogHandler;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        mLogHandler = new TestableLogHandler();
        // Log's handler is static, so each test passes it a fresh capturing handler before
        // logging.
        Log.setHandlers(Collections.<LogHandler>singletonList(mLogHandler));
    }

    public void testConfigInfoOnObject() {

        Log.getLog(new Object()).i("Test");

        mLogHandler.assertEventsLogged(
                event(MAIL_APPLICATION_IDENTITY, "Test")
        );
    }

    public void testConfigInfoInSimpleCase() {

        // Local classes let each test declare its own annotated types; the expected tag carries no
        // category prefix.
        @LogConfig(logTag = "A")
        class $ {}

        Log.getLog(new $()).i("Test");

        mLogHandler.assertEventsLogged(
                event("A@identity", "Test")
        );
    }

    public void testConfigInfoInInherited() {

        @LogConfig(logTag = "A")
        class $A {}

        class $B extends $A{}

        Log.getLog(new $B()).i("Test");

        mLogHandler.assertEventsLogged(
                event("A@identity", "Test")
        );
    }

    public void testConfigInfoInShadowed() {

        @LogConfig(logTag = "A")
        class $A {}

        class $B extends $A{}

        @LogConfig(logTag = "C")
        class $C extends $B{}

        // Lookup starts at $C and stops there, so "C" shadows the "A" on $A.
        Log.getLog(new $C()).i("Test");

        mLogHandler.assertEventsLogged(
            event("C@identity", "Test")
        );
    }

    public void testLogMessageExceedLimit() {
        final Log log = Log.getLog(new Object());
        final String source = generateLogMsg(6464);

        log.i(source);

        // The 6464-character input is expected to arrive as only its first 6400 characters.
        mLogHandler.assertEventsLogged(
            event(MAIL_APPLICATION_IDENTITY, source.substring(0, 6400))
        );
    }

    private String generateLogMsg(final int msgSize) {
        StringBuilder builder = new StringBuilder(msgSize);
        for (int i = 0; i < msgSize; i++) {
            // 'z' - 'a' is 25, so the text cycles through 'a' to 'y', and i = 25 gives 'a' again.
            builder.append((char) ('a' + (i % ('z' - 'a'))));
        }
        return builder.toString();
    }

    private TestEvent event(final String tag, final String msg) {
        return new TestEvent(tag, msg);
    }

    private static class TestEvent {

        private final String mTag;
        private final String mMsg;

        private TestEvent(final String tag, final String msg) {
            // Replaces everything after the first '@' with "identity", e.g. "A@12345" becomes
            // "A@identity", because the real identity hash code differs from run to run.
            mTag = excludeIdentity(tag);
            mMsg = msg;
        }

        private String excludeIdentity(final String tag) {
            return tag.contains("@") ? tag.substring(0, tag.indexOf('@')) + "@identity" : tag;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final TestEvent testEvent = (TestEvent) o;
            // Two events are equal when both tag and message are equal, with two nulls counting as
            // equal; hashCode uses the same two fields.
            return !(mTag != null ? !mTag.equals(testEvent.mTag) : testEvent.mTag != null) && !(mMsg != null ? !mMsg.equals(testEvent.mMsg) : testEvent.mMsg != null);
        }

        @Override
        public int hashCode() {
            int result = mTag != null ? mTag.hashCode() : 0;
            result = 31 * result + (mMsg != null ? mMsg.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "{" +
                    "tag:" + mTag +
                    ", msg:" + mMsg +
                    '}';
        }
    }

    private class TestableLogHandler implements LogHandler {

        private final List<TestEvent> mEvents = new ArrayList<TestEvent>();

        @Override
        public void log(Event event) {
            // The lock guards the list so that log and assertEventsLogged can run on different
            // threads.
            synchronized (mEvents) {
                mEvents.add(new TestEvent(event.getTag(), event.getMessage()));
            }
        }

        @Override
        public void commit() {
            // no-op
        }

        public void assertEventsLogged(TestEvent... testEvents) {
            // Commits the shared handler before reading the captured events.
            Log.commit();

            synchronized (mEvents) {
                // containsAll ignores order and extra events, so the check passes as long as each
                // expected event was logged at least once.
                Assert.assertTrue(
                        mEvents.containsAll(Arrays.asList(testEvents))
                );
            }
        }

        void clear() {
            mEvents.clear();
        }
    }

}
