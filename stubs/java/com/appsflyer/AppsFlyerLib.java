// Stand-in for the AppsFlyer install-tracking SDK (not served by a registry): records the events it
// is given in memory and in the platform log; nothing leaves the device. a(boolean), b(boolean)
// and b(String) are the one-letter option setters the app calls; they only keep their values.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * startTracking only keeps the dev key; unlike the AppsFlyer SDK, no tracking session is started.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());
    private String mDevKey;
    private String mUserId;
    private boolean mOptionA;
    private boolean mOptionB;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void startTracking(Application application, String devKey) {
        mDevKey = devKey;
    }

    public void a(boolean value) {
        mOptionA = value;
    }

    public void b(boolean value) {
        mOptionB = value;
    }

    public void b(String userId) {
        mUserId = userId;
    }

    public void trackEvent(Context context, String name, Map<String, Object> values) {
        String event = name + " " + values;
        mEvents.add(event);
        Log.d("AppsFlyerLib", event);
    }

    /**
     * The events tracked so far, oldest first ("name values").
     */
    public List<String> getRecordedEvents() {
        return new ArrayList<>(mEvents);
    }
}
