// Stand-in for Firebase Analytics (not served by a registry): records the events it is given in
// memory and in the platform log; nothing leaves the device.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;

    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        // No event-name check here; the real SDK drops names breaking its length or character
        // rules.
        String event = name + " " + params;
        mEvents.add(event);
        Log.d("FirebaseAnalytics", event);
    }

    /**
     * The events logged so far, oldest first ("name params").
     */
    public List<String> getRecordedEvents() {
        return new ArrayList<>(mEvents);
    }
}
