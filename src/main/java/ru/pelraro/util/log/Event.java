/*
 * Holds one log record (level, tag, message, throwable text, emitting thread and time) and hands
 * it on through the PooledScheduler.Schedulable it was built with. An instance is meant to be
 * reused. clean() empties the per-record fields, the chained setters fill them, and schedule()
 * restamps the time and thread before calling the schedulable. toString() builds the output line
 * once and caches it. Only clean() drops that cache, so every field should be set before the first
 * toString(). getSizeInBytes() measures that cached line as UTF-8.
 */
package ru.pelraro.util.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Date;

/**
 * Запись для лога
 */
public class Event {

    /**
     * Multiplied by 400 to give MESSAGE_SIZE_LIMIT of 6400. That limit is compared with
     * String.length(), so it counts chars, not bytes.
     */
    private static final int SIZEOF_CHAR = 16;
    private final PooledScheduler.Schedulable mSchedulable;
    /**
     * The Date object is never replaced; schedule() overwrites its time in place.
     */
    private final Date mDate;
    /**
     * Set when the event is built and again on every schedule(), so it names the thread that last
     * scheduled the record.
     */
    private String mThreadName;
    private Level mLevel;
    private String mEventTag;
    private String mMessage;
    private Throwable mThrowable;
    private String mThrowableMessage;
    /**
     * Cached result of toString(); null means the line has not been built since the last clean().
     */
    private String mStringRepresentation;

    /**
     * Максимальный размер сообщения Event, которое пишется в файл
     */
    private static final int MESSAGE_SIZE_LIMIT = 400 * SIZEOF_CHAR;

    Event(final PooledScheduler.Schedulable schedulable) {
        this.mDate = new Date();
        this.mSchedulable = schedulable;
        mThreadName = Thread.currentThread().getName();
    }

    /**
     * Refreshes time and thread before handing off, so a reused event shows the moment it was
     * scheduled rather than when it was created or last used.
     */
    void schedule() {
        mDate.setTime(System.currentTimeMillis());
        mThreadName = Thread.currentThread().getName();
        mSchedulable.schedule();
    }

    /**
     * Leaves the date, thread name and schedulable alone. Dropping mStringRepresentation matters:
     * without it toString() would return the previous record's line.
     */
    Event clean() {
        mLevel = null;
        mEventTag = null;
        mStringRepresentation = null;
        mMessage = null;
        mThrowable = null;
        mThrowableMessage = null;
        return this;
    }

    Event setLevel(Level level) {
        mLevel = level;
        return this;
    }

    Event setTag(String eventTag) {
        mEventTag = eventTag;
        return this;
    }

    /**
     * message must not be null, since length() is called on it. Example: a 7000-char message keeps
     * its first 6400 chars.
     */
    Event setMessage(String message) {
        if (message.length() <= MESSAGE_SIZE_LIMIT) {
            mMessage = message;
        } else {
            mMessage = message.substring(0, MESSAGE_SIZE_LIMIT);
        }
        return this;
    }

    Event setThrowableMessage(String throwableMessage) {
        mThrowableMessage = throwableMessage;
        return this;
    }

    Event setThrowable(Throwable throwable) {
        mThrowable = throwable;
        return this;
    }

    /**
     * The line reads date, "pid-tid", "LEVEL/", "tag: ", "[tid:name] ", then message, throwable
     * message and stack trace, each followed by a space when present. mLevel must be set, because
     * its toString() is called before the null check.
     */
    @Override
    public synchronized String toString() {
        if (mStringRepresentation == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(ISO8601DateParser.toString(mDate)).append(" ")
                    .append(android.os.Process.myPid()).append("-").append(android.os.Process.myTid()).append(" ");

            appendIfExist(mLevel.toString(), "/", sb);
            appendIfExist(mEventTag, ": ", sb);
            sb.append("[tid:").append(mThreadName).append("] ");
            appendIfExist(mMessage, " ", sb);
            appendIfExist(mThrowableMessage, " ", sb);
            if (mThrowable != null) {
                appendIfExist(throwableToString(mThrowable), " ", sb);
            }
            mStringRepresentation = sb.toString();
        }
        return mStringRepresentation;
    }

    private StringBuilder appendIfExist(String appendValue, String end, StringBuilder sb) {
        if (appendValue != null) {
            sb.append(appendValue).append(end);
        }
        return sb;
    }

    /**
     * Returns 0 if the charset lookup throws. Otherwise it returns the UTF-8 byte count of the
     * cached line, which exceeds the char count when there are non-ASCII characters.
     */
    public long getSizeInBytes() {
        long result = 0;
        try {
            Charset cs = Charset.forName("UTF-8");
            result = toString().getBytes(cs).length;
        } catch (UnsupportedCharsetException e) {
            //ignore
        }
        return result;
    }

    /**
     * Captures the full printStackTrace output, as one multi-line string.
     */
    private static String throwableToString(Throwable throwable) {
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public Level getLevel() {
        return mLevel;
    }

    public String getTag() {
        return mEventTag;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getEmitterThreadName() {
        return mThreadName;
    }

    public String getThrowableMessage() {
        return mThrowableMessage;
    }

    public Throwable getThrowable() {
        return mThrowable;
    }
}
