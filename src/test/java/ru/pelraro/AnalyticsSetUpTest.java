/*
 * Drives two analytics paths end to end against the mail-server stub. One test notes how many
 * events each tracker library has recorded, signs in through the login screen as if for another
 * app, and checks that every tracker's new events include the welcome event. The other points the
 * radar host at the stub, logs an event from the folders settings screen, pauses and stops that
 * screen, runs the pending upload job by hand, and looks for the event in the batches the stub
 * received. setUp starts a fresh stub for each test and tearDown stops it.
 */
package ru.pelraro;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.my.tracker.MyTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.mailapp.FoldersSettingsActivity;
import ru.pelraro.mailapp.MailRuLoginActivity;
import ru.pelraro.stubs.server.MailServerStub;
import ru.pelraro.sync.SendRadarLogsJob;
import ru.pelraro.util.scheduling.SchedulingTest;
import ru.pelraro.util.scheduling.UniversalNativeJobService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Analytics: the composite tracker built at start hands a screen's events to every tracker,
 * and the radar tracker's stored actions are uploaded to the server by the job it schedules.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsSetUpTest {

    /**
     * Started anew in setUp and stopped in tearDown, so each test sees only its own accounts and
     * uploads.
     */
    private MailServerStub server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looks only at events from index from onward, so events left by app start or earlier steps do
     * not count. A match needs the name followed by a space, so Welcome_View does not match
     * Welcome_ViewX. When from equals the list's size, the sublist is empty and the result is
     * false.
     */
    private static boolean recorded(List<String> events, int from, String name) {
        for (String event : events.subList(from, events.size())) {
            if (event.startsWith(name + " ")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void screenEventReachesEveryTracker() {
        // These counts mark where each tracker's new events begin. The lists are read again later,
        // so the counts serve as offsets into them.
        int flurry = FlurryAgent.getRecordedEvents().size();
        int firebase = FirebaseAnalytics.getInstance(app).getRecordedEvents().size();
        int myTracker = MyTracker.getRecordedEvents().size();
        int appsFlyer = AppsFlyerLib.getInstance().getRecordedEvents().size();

        // A sign-in for another app's request ends on the login screen's welcome step, which logs
        // Welcome_View.
        server.getStore().addAccount("user@example.org", "password");
        ActivityController<MailRuLoginActivity> login = Robolectric.buildActivity(MailRuLoginActivity.class);
        // Set on the activity before setup, so the screen already has a caller when its lifecycle
        // starts.
        shadowOf(login.get()).setCallingActivity(new ComponentName("org.example.client", "org.example.client.Main"));
        login.setup().get().signIn("user@example.org", "password");
        // Only Flurry is awaited. Once it has the event, the other trackers are checked at once,
        // which expects the composite tracker to hand the event to all of them in the same pass.
        TestServer.await(() -> recorded(FlurryAgent.getRecordedEvents(), flurry, "Welcome_View"));

        assertTrue(recorded(FirebaseAnalytics.getInstance(app).getRecordedEvents(), firebase, "Welcome_View"));
        assertTrue(recorded(MyTracker.getRecordedEvents(), myTracker, "Welcome_View"));
        // The install tracker takes the welcome after a sign-in as the first authorization.
        assertTrue(recorded(AppsFlyerLib.getInstance().getRecordedEvents(), appsFlyer, "authorization"));
    }

    @Test
    public void radarActionsAreUploadedByTheScheduledJob() throws Exception {
        // Written with commit rather than apply, so both radar settings are stored before the
        // screen and its tracker are built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("radar_scheme", "http")
                .putString("radar_host", server.getHost()).commit();
        ActivityController<FoldersSettingsActivity> screen = Robolectric.buildActivity(FoldersSettingsActivity.class,
                new Intent(app, FoldersSettingsActivity.class).putExtra("account_login", "user@example.org")).setup();
        // Action is the value expected back later under the uploaded event's dwh object.
        Map<String, String> params = new HashMap<>();
        params.put("account", "user@example.org");
        params.put("Action", "SelectFilter");
        AnalyticsTracker.from(screen.get()).logEvent("MessageList_Action", params);
        // Leaving the screen stores the radar tracker's events.
        screen.pause().stop();

        // The platform runs the upload job the app scheduled.
        android.app.job.JobScheduler jobs = app.getSystemService(android.app.job.JobScheduler.class);
        // The job is looked up under the hash code of its unique id, so that must match the id the
        // app scheduled it with. getPendingJob returns null when nothing under that id is pending.
        SchedulingTest.run(UniversalNativeJobService.class, jobs.getPendingJob(new SendRadarLogsJob().getUniqueId().hashCode()));
        // The upload runs in the background, so the main looper is driven until a batch holding
        // the event arrives.
        TestServer.await(() -> uploaded("MessageList_Action") != null);
        assertEquals("SelectFilter", uploaded("MessageList_Action").getJSONObject("dwh").getString("Action"));
    }

    /**
     * The uploaded radar event of that name, from any batch the server got.
     */
    private JSONObject uploaded(String name) {
        // Each batch is a JSON array of events whose t field holds the name. The first match in
        // arrival order is returned, and null when nothing matches yet, which is what the await
        // above polls for. A malformed batch fails the test as an AssertionError instead of being
        // skipped.
        try {
            for (String batch : server.getRadarBatches()) {
                JSONArray events = new JSONArray(batch);
                for (int i = 0; i < events.length(); i++) {
                    if (name.equals(events.getJSONObject(i).getString("t"))) {
                        return events.getJSONObject(i);
                    }
                }
            }
            return null;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
