/*
 * By default trackEvent picks the log method by name suffix, the session methods call onStart and
 * onStop, and endTrackEvent does nothing. E.g. "Send_Action" goes to logAction, while "Send",
 * "send_action" and a null name go to logEvent.
 */
package ru.pelraro.analytics;

import android.content.Context;

import java.util.Map;

/**
 * One analytics back end. Trackers that only take plain events, actions and screen start/stop
 * implement the "log" methods; the "track" methods the composite tracker calls map onto them:
 * an event whose name ends in "_Action" is an action.
 */
public interface AnalyticsTracker2 extends AnalyticsSender {

    void logAction(String name, Map<String, String> params);

    void onAccountChanged(AccountType type, String email);

    void onStart(Context context);

    void onStop(Context context);

    default void trackEvent(String name, Map<String, String> params) {
        if (name != null && name.endsWith("_Action")) {
            logAction(name, params);
        } else {
            logEvent(name, params);
        }
    }

    /**
     * Back ends without timed events get no signal for an event's end.
     */
    default void endTrackEvent(String name, Map<String, String> params) {
    }

    default void startSession(Context context) {
        onStart(context);
    }

    default void endSession(Context context) {
        onStop(context);
    }
}
