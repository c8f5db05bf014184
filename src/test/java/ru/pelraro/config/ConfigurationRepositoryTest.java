/*
 * Checks the remote configuration against the server stub from first start to later starts. The
 * custom application starts the stub and stores its address before the app's own onCreate, so the
 * start-up refresh already reaches it. The first test follows the file saved by that refresh into
 * a simulated later start, then into one with neither file nor server. The second feeds broken
 * configurations straight to the load command and checks defaults, the reported parsing event and
 * a rejected result.
 */
package ru.pelraro.config;

import com.flurry.android.FlurryAgent;
import com.my.mail.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.AbstractRepository;
import ru.pelraro.MailApplication;
import ru.pelraro.QuietApplication;
import ru.pelraro.TestServer;
import ru.pelraro.mailapp.DefaultStickerPacks;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.stubs.server.MailServerStub;
import ru.pelraro.util.BehaviorParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Remote configuration: the first start loads the bundled configuration and refreshes it from
 * the server, which is saved; the next start reads the saved file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConfigurationRepositoryTest.ServedApplication.class)
public class ConfigurationRepositoryTest {

    /**
     * Compared byte for byte with the saved file; sets a behaviour name, a bandwidth value and an
     * English override of the mail app label, with an empty sticker list.
     */
    static final String SERVED = "{\"config\":{\"behavior_name\":\"served\",\"settings\":{\"bandwidth_poor\":100},"
            + "\"resources\":{\"strings\":[{\"locale\":\"en\",\"strings\":[{\"key\":\"com.my.mail:string/app_label_mail\","
            + "\"value\":\"Served mail\"}]}]}},\"stickers\":[]}";

    /**
     * The application with the server stand-in up and the app pointed at it before it starts.
     */
    public static class ServedApplication extends QuietApplication {
        static MailServerStub sServer;

        @Override
        public void onCreate() {
            // Comes before super.onCreate() so the start-up refresh finds the stub's address and
            // this body.
            sServer = TestServer.serve(this);
            sServer.setConfiguration(SERVED);
            super.onCreate();
        }
    }

    @After
    public void stopServer() {
        // Each test gets a new application and so its own stub, which must be stopped here.
        ServedApplication.sServer.stop();
    }

    private static AbstractRepository nextStart(MailApplication app) {
        // Calls the application's factory by reflection to act like a later start against the
        // current files and server, without a restart.
        return ReflectionHelpers.callInstanceMethod(app, "createConfigurationRepository");
    }

    @Test
    public void firstStartRefreshesAndSavesWhatTheNextStartReads() throws Exception {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        File saved = new File(app.getFilesDir(), "configuration.json");
        // The save runs in the background; waiting for the file means the refresh has completed
        // before anything is checked.
        TestServer.await(saved::exists);
        assertEquals("served", AbstractRepository.from(app).getConfiguration().getBehaviorName());
        assertEquals(SERVED, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // A string served for the device's language replaces the packaged one.
        TestServer.await(() -> "Served mail".equals(app.getResources().getString(R.string.app_label_mail)));

        // With the stub stopped, the values below can only come from the saved file.
        ServedApplication.sServer.stop();
        Configuration next = nextStart(app).getConfiguration();
        assertEquals("served", next.getBehaviorName());
        // 100 is the bandwidth_poor value in SERVED.
        assertEquals(100, next.getBandwidthConstants().getPoorBandwidth());

        // Without a saved file the bundled asset is read; a failed refresh saves nothing.
        assertTrue(saved.delete());
        AbstractRepository bundled = nextStart(app);
        // SERVED sets no such flag, so a true value here shows the bundled asset was read.
        assertTrue(bundled.getConfiguration().isRadarStatsEnabled());
        TestServer.await(bundled.getRequest()::isDone);
        // The refresh fails against the stopped stub and its request completes with null.
        assertNull(bundled.getRequest().get());
        assertFalse(saved.exists());
    }

    @Test
    public void refreshKeepsDefaultsForWrongTypesAndRejectsBrokenStickerPacks() throws Exception {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        RequestArbiter arbiter = RequestArbiter.fromContext(app);
        // Once the first start's refresh lands, every event carries the served behaviour name.
        TestServer.await(() -> {
            Map<String, String> params = new HashMap<>();
            app.getLocator().locate(BehaviorParams.class).copyTo(params);
            return "served".equals(params.get("behaviorname"));
        });
        // Only events recorded from here on are searched, so the first start's events do not
        // count.
        int from = FlurryAgent.getRecordedEvents().size();
        // bandwidth_poor is a string where a number is expected.
        ServedApplication.sServer.setConfiguration("{\"config\":{\"settings\":{\"bandwidth_poor\":\"fast\"}}}");
        Configuration wrongType = (Configuration) new LoadActualConfigurationCommand(app).execute(arbiter).get();
        // The wrong-typed field falls back to the defaults of a fresh configuration instead of
        // failing the whole load.
        assertEquals(new MailAppConfiguration(new DefaultStickerPacks()).getBandwidthConstants(),
                wrongType.getBandwidthConstants());
        String reported = FlurryAgent.getRecordedEvents().subList(from, FlurryAgent.getRecordedEvents().size()).toString();
        // The parsing event names the field's full path and carries the behaviour name from the
        // first refresh.
        assertTrue(reported, reported.contains("ConfigParsingError_Event {field_full_name=config.settings.bandwidth_poor")
                && reported.contains("behaviorname=served"));

        // A sticker with no fields makes the pack invalid, and the whole load then returns null.
        ServedApplication.sServer.setConfiguration("{\"stickers\":[{\"name\":\"pack\",\"thumbnailUrl\":\"t\","
                + "\"stickers\":[{}]}]}");
        assertNull(new LoadActualConfigurationCommand(app).execute(arbiter).get());
    }
}
