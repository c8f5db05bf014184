/*
 * AnalyticsTracker2 adds actions and sessions to this single method.
 */
package ru.pelraro.analytics;

import java.util.Map;

/**
 * The application's event sink, registered in the Locator by the analytics set-up step.
 */
public interface AnalyticsSender {
    void logEvent(String name, Map<String, String> params);
}
