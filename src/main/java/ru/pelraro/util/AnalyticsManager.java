/*
 * Static hooks that activities call from onStart and onStop. Start marks the session as having
 * shown UI, then opens a tracker session. Stop closes it. Both locate the registered
 * AnalyticsSender through the Locator.
 */
package ru.pelraro.util;

import android.app.Activity;

import ru.pelraro.analytics.AnalyticsSender;
import ru.pelraro.analytics.AnalyticsTracker2;
import ru.pelraro.util.analytics.SessionTracker;
import ru.pelraro.utils.Locator;

/**
 * Starts and ends the trackers' session with each activity that the user sees, and marks the
 * app's session as one in the UI.
 */
public final class AnalyticsManager {

    private AnalyticsManager() {
    }

    public static void onActivityStart(Activity activity) {
        // This runs before the tracker lookup, so the session is marked as shown in UI even when
        // no tracker is registered.
        SessionTracker.from(activity).setWasInUi();
        AnalyticsTracker2 trackers = getTrackers(activity);
        if (trackers != null) {
            trackers.startSession(activity);
        }
    }

    public static void onActivityStop(Activity activity) {
        AnalyticsTracker2 trackers = getTrackers(activity);
        if (trackers != null) {
            trackers.endSession(activity);
        }
    }

    private static AnalyticsTracker2 getTrackers(Activity activity) {
        AnalyticsSender sender = Locator.from(activity).locate(AnalyticsSender.class);
        // instanceof is false for null, so a missing sender, or one that does not implement
        // AnalyticsTracker2, yields null and the callers skip the session calls.
        return sender instanceof AnalyticsTracker2 ? (AnalyticsTracker2) sender : null;
    }
}
