/*
 * Forwards events to Firebase Analytics. It turns the string parameter map into a Bundle and
 * replaces spaces with underscores in the event name and in each parameter key. Session start and
 * end do nothing here.
 */
package ru.pelraro.util;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "FirebaseAnalyticsLogger", logLevel = Level.D)
public class FirebaseAnalyticsTracker extends BaseAnalyticsTracker {
    private static final Log LOG = Log.getLog(FirebaseAnalyticsTracker.class);
    private FirebaseAnalytics firebaseAnalytics;

    public FirebaseAnalyticsTracker(FirebaseAnalytics firebaseAnalytics) {
        this.firebaseAnalytics = firebaseAnalytics;
    }

    @Override
    public void trackEvent(String eventName, Map<String, String> params) {
        LOG.d("logging event " + eventName);
        firebaseAnalytics.logEvent(sanitizeName(eventName), toBundle(params));
    }

    @NonNull
    private Bundle toBundle(Map<String, String> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> param : params.entrySet()) {
            LOG.d("logging event param " + param.getKey() + " = " + param.getValue());
            // Only keys are sanitized and values pass through unchanged, so "open folder" becomes
            // "open_folder". Keys differing only by space versus underscore end up as one key, and
            // the last one in map iteration order wins.
            bundle.putString(sanitizeName(param.getKey()), param.getValue());
        }
        return bundle;
    }

    private String sanitizeName(String name) {
        // Only the space character is replaced; all other characters are kept as they are.
        return name.replace(" ", "_");
    }

    @Override
    public void startSession(Context context) {

    }

    @Override
    public void endSession(Context context) {

    }
}
