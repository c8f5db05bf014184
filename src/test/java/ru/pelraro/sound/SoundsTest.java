package ru.pelraro.sound;

import android.app.Application;
import android.net.Uri;

import com.my.mail.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.QuietApplication;
import ru.pelraro.TestServer;
import ru.pelraro.util.Reporter;

import static org.junit.Assert.assertEquals;

/**
 * Sounds (J22): with the error sound turned on by the remote configuration, an error report plays
 * it, quietly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SoundsTest.SoundsOnApplication.class)
public class SoundsTest {

    /**
     * The app as it starts with a saved configuration that turns the error sound on.
     */
    public static class SoundsOnApplication extends QuietApplication {
        @Override
        public void onCreate() {
            try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), "configuration.json"))) {
                out.write("{\"config\":{\"settings\":{\"sounds\":[\"error\"]}},\"stickers\":[]}".getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            super.onCreate();
        }
    }

    @After
    public void resetPlayers() {
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void errorReportPlaysErrorSound() {
        Application app = RuntimeEnvironment.getApplication();
        final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));

        Reporter.from(app).flush();
        TestServer.await(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        ShadowMediaPlayer player = players.get(0);
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/"
                + R.raw.refresh_messages_failed_09)), player.getDataSource());
        assertEquals(0.1f, player.getLeftVolume(), 0f);
    }
}
