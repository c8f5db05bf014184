/*
 * Fans analytics calls out to a list of registered trackers. Every method is synchronized on this
 * instance, so adding a tracker cannot interleave with a dispatch loop. Before each event is
 * forwarded, the behavior params decorator copies its values into the caller's parameter map.
 */
package ru.pelraro.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.AnalyticsTracker2;

public class CompositeAnalyticsTracker extends BaseAnalyticsTracker {

    private List<AnalyticsTracker2> trackers = new ArrayList<>();
    private final BehaviorParams paramsDecorator;

    public CompositeAnalyticsTracker(final BehaviorParams paramsDecorator) {

        this.paramsDecorator = paramsDecorator;
    }

    public synchronized void addTracker(AnalyticsTracker2 tracker) {
        trackers.add(tracker);
    }

    @Override
    public synchronized void trackEvent(final String name, final Map<String, String> parameters) {
        for (AnalyticsTracker2 tracker : trackers) {
            // Receives the caller's own map and runs once per tracker. Later trackers get the same
            // merged map, and with no trackers the map is left untouched.
            paramsDecorator.copyTo(parameters);
            tracker.trackEvent(name, parameters);
        }
    }

    @Override
    public synchronized void endTrackEvent(final String name, final Map<String, String> parameters) {
        for (AnalyticsTracker2 tracker : trackers) {
            paramsDecorator.copyTo(parameters);
            tracker.endTrackEvent(name, parameters);
        }
    }

    @Override
    public synchronized void startSession(Context context) {
        for (AnalyticsTracker2 tracker : trackers) {
            // Session calls are forwarded without any parameter decoration.
            tracker.startSession(context);
        }
    }

    @Override
    public synchronized void endSession(Context context) {
        for (AnalyticsTracker2 tracker : trackers) {
            tracker.endSession(context);
        }
    }
}
