/*
 * Tracker that forwards each event name and its parameters to the tracker SDK's static trackEvent.
 * Its session hooks do nothing, so only events reach the SDK.
 */
package ru.pelraro.util;

import android.content.Context;

import com.my.tracker.MyTracker;

import java.util.Map;

/**
 * Sends events to the app tracker SDK.
 */
public class AppAnalyticsTracker extends BaseAnalyticsTracker {

    public AppAnalyticsTracker(Context context) {
    }

    @Override
    public void trackEvent(String name, Map<String, String> parameters) {
        MyTracker.trackEvent(name, parameters);
    }

    @Override
    public void startSession(Context context) {
    }

    @Override
    public void endSession(Context context) {
    }
}
