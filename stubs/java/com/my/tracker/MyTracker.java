// Stand-in for the app maker's tracker SDK (never the real one): records the events it is given in
// memory and in the platform log; nothing leaves the device.
package com.my.tracker;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class MyTracker {
    private static final List<String> sEvents = Collections.synchronizedList(new ArrayList<String>());

    private MyTracker() {
    }

    public static void trackEvent(String name, Map<String, String> params) {
        String event = name + " " + params;
        sEvents.add(event);
        Log.d("MyTracker", event);
    }

    /**
     * The events tracked so far, oldest first ("name params").
     */
    public static List<String> getRecordedEvents() {
        return new ArrayList<>(sEvents);
    }
}
