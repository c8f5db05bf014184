/*
 * An analytics tracker that sends events and session starts and ends only to the debug log. Each
 * event is written as its name followed by the parameter map's toString, for example "open
 * {screen=inbox}".
 */
package ru.pelraro.util;

import android.content.Context;

import java.util.Map;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Writes every analytics event with its parameters to the application log.
 */
@LogConfig(logLevel = Level.D, logTag = "AnalyticsEvent")
public class LogEventLogger extends BaseAnalyticsTracker {
    private static final Log LOG = Log.getLog(LogEventLogger.class);

    @Override
    public void trackEvent(String name, Map<String, String> parameters) {
        LOG.d(name + " " + parameters);
    }

    @Override
    public void startSession(Context context) {
        LOG.d("session started");
    }

    @Override
    public void endSession(Context context) {
        LOG.d("session ended");
    }
}
