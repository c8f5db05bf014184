// Stand-in for Firebase Performance's app-start trace (not served by a registry): remembers when
// each activity's onCreate, onStart and onResume began; nothing leaves the device.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppStartTrace {
    private static final Map<String, Long> sTimes = new ConcurrentHashMap<>();

    private AppStartTrace() {
    }

    public static void setLauncherActivityOnCreateTime(String activity) {
        sTimes.put(activity + "#onCreate", SystemClock.elapsedRealtime());
    }

    public static void setLauncherActivityOnStartTime(String activity) {
        sTimes.put(activity + "#onStart", SystemClock.elapsedRealtime());
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
        sTimes.put(activity + "#onResume", SystemClock.elapsedRealtime());
    }

    /**
     * The elapsed-realtime of the last "activity#callback" recorded, or null.
     */
    public static Long getRecordedTime(String activityAndCallback) {
        return sTimes.get(activityAndCallback);
    }
}
