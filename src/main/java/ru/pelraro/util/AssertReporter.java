/*
 * Reports failed assertions through the ErrorReporter base under the "Assert" name. It implements
 * Logger so assertion logging can be routed here, attaching the given log tags as the report's log
 * lines.
 */
package ru.pelraro.util;

import android.content.Context;

import java.util.Iterator;

/**
 * Reports failed assertions (conditions the code takes for granted) with their log lines.
 */
public class AssertReporter extends ErrorReporter implements Logger {

    public AssertReporter(Context context) {
        super(context, "Assert");
    }

    @Override
    public void log(String tag, Throwable t, LogTags logTags) {
        report(tag, t, asSource(logTags));
    }

    @Override
    public void logTags(String tag, LogTags logTags) {
        report(tag, asSource(logTags));
    }

    /**
     * Adapts LogTags to LogCollector.LogSource. Each iterator() call delegates to logTags, so the
     * report reads the tags when it iterates them, not when the source is created.
     */
    private static LogCollector.LogSource asSource(final LogTags logTags) {
        return new LogCollector.LogSource() {
            @Override
            public Iterator<String> iterator() {
                return logTags.iterator();
            }
        };
    }
}
