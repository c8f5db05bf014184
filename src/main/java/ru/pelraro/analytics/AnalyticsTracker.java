/*
 * Each from() call makes a new tracker that keeps only a context. The sender is looked up in the
 * Locator on every event, so one registered later is still reached.
 */
package ru.pelraro.analytics;

import android.content.Context;

import java.util.Map;

import ru.pelraro.utils.Locator;

/**
 * Entry point of the screens and commands for sending an analytics event: hands it to the
 * application's {@link AnalyticsSender}. Events sent before the sender is set up are dropped.
 */
public class AnalyticsTracker {

    private final Context mContext;

    private AnalyticsTracker(Context context) {
        // Uses the given context itself when it has no application context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static AnalyticsTracker from(Context context) {
        return new AnalyticsTracker(context);
    }

    public void logEvent(String name, Map<String, String> params) {
        AnalyticsSender sender = Locator.from(mContext).locate(AnalyticsSender.class);
        if (sender != null) {
            sender.logEvent(name, params);
        }
    }
}
