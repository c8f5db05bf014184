/*
 * Sends analytics events to the AppsFlyer SDK by turning each incoming event name into an
 * EventType whose predicate decides whether the event is sent. The constructor schedules the SDK
 * setup on the main looper. trackEvent then resolves the type, asks its predicate and forwards a
 * copy of the values. A Welcome_View is resolved from the registration and enter-type state kept
 * in the default SharedPreferences, and resolving it also resets that state. First-time events
 * leave a persistent "flyer_event" flag in the same preferences, and session start and end are
 * ignored.
 */
package ru.pelraro.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.appsflyer.AppsFlyerLib;
import com.my.mail.R;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.deviceinfo.DeviceIdProvider;
import ru.pelraro.registration.Statistic;

public class AppsFlyerTracker extends BaseAnalyticsTracker {

    /**
     * Application context, kept so the tracker does not hold on to the Context passed to the
     * constructor.
     */
    private Context appContext;

    public AppsFlyerTracker(final Context context) {
        appContext = context.getApplicationContext();
        // The SDK setup is posted rather than run inline, so it runs on the main thread after the
        // constructor has returned, whichever thread built the tracker.
        new Handler(appContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppsFlyerLib.getInstance().startTracking((Application) appContext, context.getString(R.string.flyer_id));
                AppsFlyerLib.getInstance().b(true);
                AppsFlyerLib.getInstance().b(new DeviceIdProvider().getDeviceId(context));
                AppsFlyerLib.getInstance().a(false);
            }
        });
    }

    @Override
    public void startSession(Context context) {

    }

    @Override
    public void endSession(Context context) {

    }

    @Override
    public void trackEvent(String eventName, Map<String, String> eventValues) {
        // Unknown names map to EMPTY, whose predicate always refuses, so they are dropped at the
        // next check.
        EventType eventType = getEventType(eventName);
        // The predicate gets the mapped name, so a Welcome_View resolved to REGISTRATION is
        // checked as "registration".
        if (eventType.needTrackEvent(appContext, eventValues)) {
            // A new HashMap is passed, so the SDK gets its own map rather than the caller's.
            AppsFlyerLib.getInstance().trackEvent(appContext, eventType.getEventName(), new HashMap<>(eventValues));
        }
    }

    private EventType getEventType(String eventName) {
        EventType eventType = EventType.EMPTY;
        if (eventName.equals("AppLaunch_State")) {
            eventType = EventType.APP_START;
        } else if (eventName.equals("MessageList_View")) {
            eventType = EventType.MESSAGES_LIST_VIEW;
        } else if (eventName.equals("Mail_View")) {
            eventType = EventType.MESSAGE_VIEW;
        } else if (eventName.equals("Request_cgi-bin_sentmsg_Event")) {
            eventType = EventType.SENT_MESSAGE;
        } else if (eventName.equals("Welcome_View")) {
            // Welcome_View is resolved from stored state. A set registration flag wins; otherwise
            // enter type 2 gives AUTHORIZATION and 3 gives AUTHORIZATION_MULTIPLE, and any other
            // value leaves EMPTY.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
            boolean registration = Statistic.getRegistrationFlag(sp);
            int enterType = Statistic.getEnterType(sp);
            //clear saved login state
            Statistic.setEnterType(sp, 0);
            // The enter type is reset before branching on every Welcome_View. With no registration
            // and enter type 3, the first view yields AUTHORIZATION_MULTIPLE and a second view
            // yields EMPTY.
            if (registration) {
                // Only this branch clears the registration flag; the authorization branches rely
                // on the enter-type reset above.
                Statistic.setRegistrationFlag(sp, false);
                eventType = EventType.REGISTRATION;
            } else if (enterType == 2) {
                eventType = EventType.AUTHORIZATION;
            } else if (enterType == 3) {
                //Sign in to another account
                eventType = EventType.AUTHORIZATION_MULTIPLE;
            }
        }
        return eventType;
    }

    private static final boolean isFlagSent(SharedPreferences sp, String eventName) {
        // Flags are stored under "flyer_event" plus the mapped name, e.g.
        // "flyer_eventregistration", and read as false when absent.
        return sp.getBoolean("flyer_event" + eventName, false);
    }

    private static final void setFlagSent(SharedPreferences sp, String eventName, boolean flag) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("flyer_event" + eventName, flag);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following isFlagSent already sees the new value.
        editor.apply();
    }

    private static class AlwaysTrackPredicate implements EventPredicate {
        @Override
        public boolean shouldTrack(String eventName, Map<String, String> eventValues, Context context) {
            return true;
        }
    }

    private static class NeverTrackPredicate implements EventPredicate {
        @Override
        public boolean shouldTrack(String eventName, Map<String, String> eventValues, Context context) {
            return false;
        }
    }

    /**
     * Lets an event through only while its stored flag is unset. The first call for a name records
     * the flag and returns true, and every later call returns false; the flag is recorded before
     * the event reaches the SDK.
     */
    private static class FirstTimePredicate implements EventPredicate {
        @Override
        public boolean shouldTrack(String eventName, Map<String, String> eventValues, Context context) {
            boolean result = true;

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            if (!isFlagSent(sp, eventName)) {
                setFlagSent(sp, eventName, true);
            } else {
                result = false;
            }

            return result;
        }
    }

    private static class ResultOkPredicate implements EventPredicate {
        @Override
        public boolean shouldTrack(String eventName, Map<String, String> eventValues, Context context) {
            // Requires a "result" entry equal to "OK", compared case-sensitively; a missing key
            // blocks the event.
            return eventValues.containsKey("result")
                    && eventValues.get("result").equals("OK");
        }
    }

    /**
     * Pairs each tracked event with the name sent to the SDK and the predicate gating it;
     * constants built with only a name use AlwaysTrackPredicate.
     */
    private enum EventType {
        APP_START("AppLaunch_State"),
        AUTHORIZATION("authorization", new FirstTimePredicate()),
        AUTHORIZATION_MULTIPLE("authorization_multiple", new FirstTimePredicate()),
        REGISTRATION("registration", new FirstTimePredicate()),
        MESSAGES_LIST_VIEW("MessageList_View"),
        MESSAGE_VIEW("Mail_View"),
        SENT_MESSAGE("Request_cgi-bin_sentmsg_Event", new ResultOkPredicate()),
        /**
         * Catch-all for unmapped names, never sent because NeverTrackPredicate always refuses.
         */
        EMPTY("", new NeverTrackPredicate());

        private String mEventName;
        private EventPredicate mPredicate;

        EventType(String eventName) {
            mEventName = eventName;
            mPredicate = new AlwaysTrackPredicate();
        }

        EventType(String eventName, EventPredicate predicate) {
            mEventName = eventName;
            mPredicate = predicate;
        }

        public String getEventName() {
            return mEventName;
        }

        public boolean needTrackEvent(Context context, Map<String, String> eventValues) {
            return mPredicate.shouldTrack(mEventName, eventValues, context);
        }
    }

    /**
     * Decides per call whether an event goes to the SDK; implementations may have side effects, as
     * FirstTimePredicate writes preferences.
     */
    public interface EventPredicate {
        boolean shouldTrack(String eventName, Map<String, String> eventValues, Context context);
    }
}
