/*
 * Formats a failure as "[name] message", followed by the lines of a log source one per line, and
 * writes it with the error log call. The throwable is passed along when there is one.
 */
package ru.pelraro.util;

import android.content.Context;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Reports a failure under a name: the message, the error and the collected log lines go to the
 * application log at error level.
 */
@LogConfig(logLevel = Level.D, logTag = "ErrorReporter")
public class ErrorReporter {
    private static final Log LOG = Log.getLog(ErrorReporter.class);

    private final Context mContext;
    private final String mName;

    public ErrorReporter(Context context, String name) {
        // The application context is kept when there is one, so a reporter does not hold on to an
        // activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mName = name;
    }

    public static ErrorReporter from(Context context, String name) {
        return new ErrorReporter(context, name);
    }

    protected Context getContext() {
        return mContext;
    }

    public void report(String message, LogCollector.LogSource logs) {
        report(message, null, logs);
    }

    public void report(String message, Throwable error, LogCollector.LogSource logs) {
        // The whole source is read now. An empty source leaves the text ending with the newline.
        String text = "[" + mName + "] " + message + "\n" + LogCollector.collect(logs);
        if (error != null) {
            LOG.e(text, error);
        } else {
            LOG.e(text);
        }
    }
}
