package ru.pelraro.analytics;

/**
 * Marker for contexts whose code sends no analytics events.
 */
public interface AnalyticsExempt {
}
