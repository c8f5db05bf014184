// Stand-in for the Flurry analytics agent (not served by a registry): records sessions and events
// in memory and in the platform log; nothing leaves the device.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    private static final List<String> sEvents = Collections.synchronizedList(new ArrayList<String>());
    private static String sApiKey;
    private static boolean sLogEnabled = true;
    private static boolean sCaptureUncaughtExceptions = true;
    private static float sLatitude;
    private static float sLongitude;
    private static int sSessions;

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
        sApiKey = apiKey;
    }

    public static void setLocation(float latitude, float longitude) {
        sLatitude = latitude;
        sLongitude = longitude;
    }

    /**
     * The flag is only stored; unlike the Flurry agent, no handler for uncaught exceptions is
     * installed.
     */
    public static void setCaptureUncaughtExceptions(boolean capture) {
        sCaptureUncaughtExceptions = capture;
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void logEvent(String name, Map<String, String> params) {
        record(name + " " + params);
    }

    /**
     * Only counts open sessions; unlike the Flurry agent, no session is started or reported.
     */
    public static synchronized void onStartSession(Context context) {
        sSessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (sSessions > 0) {
            sSessions--;
        }
    }

    private static void record(String event) {
        sEvents.add(event);
        if (sLogEnabled) {
            Log.d("FlurryAgent", event);
        }
    }

    /**
     * The events logged so far, oldest first ("name params").
     */
    public static List<String> getRecordedEvents() {
        return new ArrayList<>(sEvents);
    }
}
