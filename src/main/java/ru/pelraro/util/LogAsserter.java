/*
 * Implements Logger by writing one warning line per call: the tag followed by each log tag entry.
 * The throwable is attached when log is used.
 */
package ru.pelraro.util;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Writes failed assertions to the log at warning level, tags joined after the tag name.
 */
@LogConfig(logLevel = Level.D, logTag = "LogAsserter")
class LogAsserter implements Logger {
    private static final Log LOG = Log.getLog(LogAsserter.class);

    @Override
    public void log(String tag, Throwable t, LogTags logTags) {
        LOG.w(format(tag, logTags), t);
    }

    @Override
    public void logTags(String tag, LogTags logTags) {
        LOG.w(format(tag, logTags));
    }

    private static String format(String tag, LogTags logTags) {
        // For example, tag "A" with entries "x" and "y" gives "A x y"; with no entries the line is
        // just the tag.
        StringBuilder sb = new StringBuilder(tag);
        for (String line : logTags) {
            sb.append(' ').append(line);
        }
        return sb.toString();
    }
}
