package ru.pelraro.util;

import android.content.Context;

import java.util.Map;

/**
 * A tracker the analytics set-up adds; nothing in the app tells what it sends, so it takes events
 * and sends none.
 */
public class ContextAnalyticsTracker extends BaseAnalyticsTracker {

    public ContextAnalyticsTracker(Context context) {
    }

    @Override
    public void trackEvent(String name, Map<String, String> parameters) {
    }

    @Override
    public void startSession(Context context) {
    }

    @Override
    public void endSession(Context context) {
    }
}
