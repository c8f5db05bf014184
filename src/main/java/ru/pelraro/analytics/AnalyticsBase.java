/*
 * Reverses AnalyticsTracker2's defaults: the log and start/stop methods feed the track and session
 * methods, which are made abstract again, so a subclass implements just those three. A subclass
 * whose trackEvent calls logEvent or logAction, or whose session methods call onStart or onStop,
 * would recurse without end.
 */
package ru.pelraro.analytics;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the trackers that work on the "track" methods: events and actions logged on it get
 * their parameters built by {@link #buildParams} and go to {@link #trackEvent}.
 */
public abstract class AnalyticsBase implements AnalyticsTracker2 {

    @Override
    public abstract void trackEvent(String name, Map<String, String> parameters);

    @Override
    public abstract void startSession(Context context);

    @Override
    public abstract void endSession(Context context);

    protected Map<String, String> buildParams(List<AnalyticsParam> analyticsParams, Map<String, String> parameters) {
        // Builds a new ordered map, so the caller's map is never changed. Params go in last and
        // replace caller keys of the same name, e.g. {a=1} with param a=2 gives {a=2}. Null
        // parameters give an empty start.
        Map<String, String> result = new LinkedHashMap<>();
        if (parameters != null) {
            result.putAll(parameters);
        }
        for (AnalyticsParam param : analyticsParams) {
            result.put(param.getName(), param.getValue());
        }
        return result;
    }

    @Override
    public void logEvent(String name, Map<String, String> params) {
        trackEvent(name, buildParams(Collections.<AnalyticsParam>emptyList(), params));
    }

    @Override
    public void logAction(String name, Map<String, String> params) {
        trackEvent(name, buildParams(Collections.<AnalyticsParam>emptyList(), params));
    }

    @Override
    public void onAccountChanged(AccountType type, String email) {
    }

    @Override
    public void onStart(Context context) {
        startSession(context);
    }

    @Override
    public void onStop(Context context) {
        endSession(context);
    }
}
