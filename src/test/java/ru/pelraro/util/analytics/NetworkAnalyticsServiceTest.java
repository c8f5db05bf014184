/*
 * Robolectric test of NetworkAnalyticsService. It starts the service with the "init" intent the
 * app queued, changes the connection through a connectivity broadcast and bandwidth samples, then
 * fires the scheduled statistics alarm and reads the sampling event recorded through FlurryAgent.
 * The helper methods pull a queued service intent by its action and find the newest sampling event
 * recorded after a given index.
 */
package ru.pelraro.util.analytics;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.flurry.android.FlurryAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.CompositeConnectionClassManager;
import ru.pelraro.ConnectionQualityProvider;
import ru.pelraro.TestServer;
import ru.pelraro.utils.Locator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Network statistics: the service started with the app samples the connection classes, and
 * the statistics alarm reports the class each manager held longest.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkAnalyticsServiceTest {

    /**
     * Pops queued intents until one matches and drops the others on the way, so a later call only
     * sees intents started after this one returned.
     */
    private static Intent nextServiceIntent(ShadowApplication app, String action) {
        for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("No service started with " + action);
    }

    /**
     * Scans backwards and stops at index from, so events recorded before the caller's mark are
     * ignored. Returns null when there is no match, which lets it serve as the await condition.
     */
    private static String lastSamplingEvent(int from) {
        List<String> events = FlurryAgent.getRecordedEvents();
        for (int i = events.size() - 1; i >= from; i--) {
            if (events.get(i).startsWith("Connection_Sampling_Event ")) {
                return events.get(i);
            }
        }
        return null;
    }

    @After
    public void resetLibrary() {
        // The library manager is a process-wide singleton, so its bandwidth samples would carry
        // into the next test without a reset.
        ConnectionClassManager.getInstance().reset();
    }

    @Test
    public void statisticsAlarmReportsTheClassHeldLongest() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // The service runs through its controller with start id 1, so later commands to it use
        // higher ids.
        ServiceController<NetworkAnalyticsService> service = Robolectric.buildService(NetworkAnalyticsService.class,
                nextServiceIntent(shadowApp, "init")).create().startCommand(0, 1);

        // An LTE network makes the network-type manager, and so the composite, EXCELLENT.
        TestServer.onMobileNetwork(app, TelephonyManager.NETWORK_TYPE_LTE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcast receivers run on the main looper and only react once it idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectionQuality.EXCELLENT,
                Locator.from(app).locate(ConnectionQualityProvider.class).getConnectionQuality());
        // Traffic measured by the connection-class library (4000 kbps) makes its manager EXCELLENT.
        for (int i = 0; i < 10; i++) {
            // Each call is 500000 bytes in 1000 ms, which is 500000 × 8 / 1000 = 4000 kbps.
            ConnectionClassManager.getInstance().addBandwidth(500000, 1000);
        }

        // Lets the classes set above be held for a span before the report.
        ShadowSystemClock.advanceBy(90, TimeUnit.SECONDS);
        // Marks the event count so events from before the alarm can't satisfy the check.
        int from = FlurryAgent.getRecordedEvents().size();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Firing the alarm only queues its service intent here, and the test delivers that intent
        // to the running service itself.
        service.withIntent(nextServiceIntent(shadowApp, "com.my.mail.send_stats")).startCommand(0, 2);
        // The report is recorded off the test thread, so the test waits for it.
        TestServer.await(() -> lastSamplingEvent(from) != null);
        String event = lastSamplingEvent(from);
        // The event text is the failure message, so a failed check shows what was reported.
        assertEquals(event, true, event.contains("hardware_sample=excellent")
                && event.contains("facebook_sample=excellent") && event.contains("composite_sample=excellent"));

        // Destroyed, the service hears of no change more: no sample goes to its stopped thread.
        service.destroy();
        TestServer.onMobileNetwork(app, TelephonyManager.NETWORK_TYPE_HSPA);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectionQuality.GOOD, ((CompositeConnectionClassManager) Locator.from(app)
                .locate(ru.pelraro.ConnectionClassManager.class)).getHardwareManager().getConnectionQuality());
        // Android logs under this tag when a message is sent to a handler on a dead thread.
        assertEquals(Collections.emptyList(), ShadowLog.getLogsForTag("MessageQueue"));
    }
}
