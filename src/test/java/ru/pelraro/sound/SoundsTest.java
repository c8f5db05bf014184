/*
 * Checks when the app plays sounds by capturing every media player Robolectric creates and
 * matching each player's data source against a raw resource URI. players() installs static hooks
 * on ShadowMediaPlayer, and resetPlayers clears them after each test so they do not carry into the
 * next. The mailbox tests share mServer: openMailbox starts the stub, signs in and waits for the
 * one mail to be listed, and failRefresh stops that same server so the next refresh fails. In the
 * settings test the players list is taken after the mailbox opens, so only sounds from later
 * actions are counted.
 */
package ru.pelraro.sound;

import android.app.Application;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.my.mail.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import ru.pelraro.QuietApplication;
import ru.pelraro.TestServer;
import ru.pelraro.fragments.mailbox.MailsFragment;
import ru.pelraro.fragments.settings.SettingsActivity;
import ru.pelraro.stubs.server.MailServerStub;
import ru.pelraro.ui.MailboxActivity;
import ru.pelraro.ui.MailboxActivityTest;
import ru.pelraro.util.Reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Sounds: an error report plays the error sound, quietly; with the bundled configuration a
 * failed refresh plays it too, a selection the select sound, and a sound turned off in Settings is
 * silent.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundsTest {

    /**
     * The app as it starts with a saved configuration that turns the error sound on.
     */
    public static class SoundsOnApplication extends QuietApplication {
        /**
         * The configuration file is written before super.onCreate, so it already exists when the
         * application's own startup runs.
         */
        @Override
        public void onCreate() {
            try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), "configuration.json"))) {
                out.write("{\"config\":{\"settings\":{\"sounds\":[\"error\"]}},\"stickers\":[]}".getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // A failed write would leave the test on the default configuration, so it becomes
                // an immediate failure instead.
                throw new AssertionError(e);
            }
            super.onCreate();
        }
    }

    @After
    public void resetPlayers() {
        // The create listener and media info provider are static, so without this reset they would
        // outlive the test that installed them.
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * The players the app makes from now on; each sound lasts 100 ms.
     */
    public static List<ShadowMediaPlayer> players() {
        // A copy-on-write list, because players may be added from another thread while the test
        // thread polls the list inside await.
        final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every source reports a 100 ms duration and no preparation delay, so any sound the app
        // asks for can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        return players;
    }

    /**
     * Whether one of the players plays the sound (a player is made only to play at once).
     */
    public static boolean played(List<ShadowMediaPlayer> players, int rawId) {
        Application app = RuntimeEnvironment.getApplication();
        // Builds the URI in the same form the app's players use: the package name, then the raw
        // resource's id.
        DataSource sound = DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + rawId));
        for (ShadowMediaPlayer player : players) {
            if (sound.equals(player.getDataSource())) {
                return true;
            }
        }
        return false;
    }

    @Test
    @Config(application = SoundsOnApplication.class)
    public void errorReportPlaysErrorSound() {
        Application app = RuntimeEnvironment.getApplication();
        final List<ShadowMediaPlayer> players = players();

        // Flushing the reporter sends out its error report, which starts the error sound because
        // this application's configuration turns it on.
        Reporter.from(app).flush();
        // Waits for the first player to reach STARTED, not merely to exist, since its source and
        // volume are checked on a playing player.
        TestServer.await(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        ShadowMediaPlayer player = players.get(0);
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/"
                + R.raw.refresh_messages_failed_09)), player.getDataSource());
        // "Quietly" here means a left volume of exactly 0.1, checked with zero tolerance.
        assertEquals(0.1f, player.getLeftVolume(), 0f);
    }

    /**
     * Set by openMailbox and stopped by failRefresh; only the tests that open the mailbox use it.
     */
    private MailServerStub mServer;

    /**
     * The mailbox of one mail.
     */
    private MailboxActivity openMailbox() {
        mServer = TestServer.start();
        TestServer.signIn(mServer, "user@example.org", "secret");
        // One delivered mail, so the adapter reaching one item marks the end of the first load.
        mServer.getStore().deliver("Ann", "ann@example.org", "user@example.org", "Plans", "<p>1</p>");
        MailboxActivity activity = Robolectric.buildActivity(MailboxActivity.class).setup().visible().get();
        MailsFragment mails = (MailsFragment) activity.getSupportFragmentManager().findFragmentByTag("mails_fragment");
        // The receiver is null until the fragment has set up its list, so it is checked before its
        // adapter is read.
        TestServer.await(() -> mails.getReceiver() != null && mails.getReceiver().getAdapter().getItems().size() == 1);
        return activity;
    }

    private void failRefresh(MailboxActivity activity) {
        // Stopping the server makes the refresh's request fail, and that failure is what should
        // play the error sound.
        mServer.stop();
        ((MailsFragment) activity.getSupportFragmentManager().findFragmentByTag("mails_fragment")).onRefresh();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh);
        // The swipe indicator stopping marks the end of the failed refresh attempt.
        TestServer.await(() -> !refresh.isRefreshing());
    }

    @Test
    public void failedRefreshPlaysErrorSound() {
        // Players are captured before the mailbox opens, so any sound from the first successful
        // load would be caught.
        List<ShadowMediaPlayer> players = players();
        MailboxActivity activity = openMailbox();
        // the refresh that worked is silent
        assertTrue(players.isEmpty());

        failRefresh(activity);
        // This test uses the default application, so the error sound here comes from the bundled
        // configuration.
        TestServer.await(() -> played(players, R.raw.refresh_messages_failed_09));
    }

    /**
     * The error sound turned off in Settings stays silent; the selection after the failed refresh
     * still plays its own.
     */
    @Test
    public void soundTurnedOffInSettingsIsSilent() {
        MailboxActivity activity = openMailbox();
        // Captured only after the mailbox has loaded, so sounds from opening it are not counted.
        List<ShadowMediaPlayer> players = players();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceScreen screen = ((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content))
                .getPreferenceScreen();
        // Finds the error-sound preference by its key in the root adapter; the loop assumes that
        // key is present.
        int position = 0;
        while (!"sound_error".equals(((Preference) screen.getRootAdapter().getItem(position)).getKey())) {
            position++;
        }
        // Clicking the item toggles the preference, which here turns the error sound off.
        screen.onItemClick(null, null, position, 0);
        settings.finish();

        failRefresh(activity);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Lays out the list so that a view holder exists for position 0.
        MailboxActivityTest.layout(list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        long time = SystemClock.uptimeMillis();
        // A down, a one-second idle of the main looper, then an up at the same point make a long
        // press, which selects the row rather than opening it.
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        TestServer.await(() -> played(players, R.raw.select_messages_03));
        // Checked only after the select sound has played, which comes after the failed refresh has
        // finished.
        assertFalse(played(players, R.raw.refresh_messages_failed_09));
    }
}
