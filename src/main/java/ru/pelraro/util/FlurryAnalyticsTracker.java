/*
 * Forwards events and session start and end to FlurryAgent. The constructor configures FlurryAgent
 * to neither capture uncaught exceptions nor log.
 */
package ru.pelraro.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class FlurryAnalyticsTracker extends BaseAnalyticsTracker {
	public FlurryAnalyticsTracker() {
		FlurryAgent.setCaptureUncaughtExceptions(false);
		FlurryAgent.setLogEnabled(false);
	}

	@Override
	public synchronized void trackEvent(String eventName, Map<String, String> params) {
		FlurryAgent.logEvent(eventName, params);
	}

	@Override
	public void startSession(Context context) {
		FlurryAgent.onStartSession(context);
	}

	@Override
	public void endSession(Context context) {
		FlurryAgent.onEndSession(context);
	}
}
