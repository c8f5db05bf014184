/*
 * Signs in against the test mail server, shows the folder settings screen for that account, then
 * flushes the session tracker and checks the events recorded after that point: one user-session
 * event whose sent and received API traffic both fall in the 0-50 bucket, and no
 * background-session event.
 */
package ru.pelraro.util.analytics;

import android.app.Application;
import android.content.Intent;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.TestServer;
import ru.pelraro.mailapp.FoldersSettingsActivity;
import ru.pelraro.stubs.server.MailServerStub;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Sessions: the app counts its API traffic and whether a screen was shown, and the next start
 * reports that session.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {

    @Test
    public void nextStartReportsTheSessionWithItsTraffic() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MailServerStub server = TestServer.start();
        try {
            TestServer.signIn(server, "user@example.org", "password");
        } finally {
            // The server is stopped even when sign-in fails; the traffic it produced is already
            // counted.
            server.stop();
        }
        // Showing a screen is what should make the flushed session a user session rather than a
        // background one.
        Robolectric.buildActivity(FoldersSettingsActivity.class,
                new Intent(app, FoldersSettingsActivity.class).putExtra("account_login", "user@example.org")).setup();

        int from = FlurryAgent.getRecordedEvents().size();
        // What the next start does: report the session that the preferences hold.
        new SessionTracker(app).flushToPreferences();
        String event = null;
        for (String recorded : FlurryAgent.getRecordedEvents().subList(from, FlurryAgent.getRecordedEvents().size())) {
            assertFalse(recorded, recorded.startsWith("BackgroundSessionComplete_Event_Event "));
            // If several user-session events appear, the last one is kept.
            if (recorded.startsWith("UserSessionComplete_Event_Event ")) {
                event = recorded;
            }
        }
        assertTrue(event, event != null && event.contains("api_tx=0-50") && event.contains("api_rx=0-50"));
    }
}
