/*
 * Sets up the stub server with an interstitial ad on send and a content ad for its placement,
 * syncs that ad configuration, then sends a mail from the compose screen. Sending must start the
 * ad screen rather than close compose, and dismissing the ad with back must close both screens.
 */
package ru.pelraro.fragments.mailbox;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.google.android.gms.ads.InterstitialAd;
import com.my.mail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ru.pelraro.TestServer;
import ru.pelraro.mailbox.cmd.AdsSyncCommand;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.stubs.server.MailServerStub;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.fragments.mailbox.newmail.CompoundLetterView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The interstitial the ad configuration asks for on send.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    @Test
    public void sendShowsTheInterstitialAndTheScreenClosesWithIt() throws Exception {
        MailServerStub server = TestServer.start();
        // One interstitial entry for the send location, with a single ad source whose placement id
        // matches the ad registered next.
        server.setAdsConfig("[{\"type\":\"interstitial\",\"location\":\"send\",\"content\":{\"adSource\":"
                + "[{\"name\":\"google\",\"timeout\":5,\"placementId\":\"send-unit\"}]}}]");
        server.setNetworkAd("send-unit", "{\"type\":\"content\",\"headline\":\"Full screen ad\",\"body\":\"text\"}");
        TestServer.signIn(server, "user@example.org", "password");
        Application app = RuntimeEnvironment.getApplication();
        boolean[] synced = new boolean[1];
        // The callback only sets a flag, so the wait below ends once the ad sync command has
        // completed.
        CommonDataManager.from(app).submitRequest(new AdsSyncCommand(app), command -> synced[0] = true);
        TestServer.await(() -> synced[0]);

        WriteActivity activity = Robolectric.buildActivity(WriteActivity.class, new Intent(app, WriteActivity.class)).setup().get();
        // The compose fragment must have its view before the recipient and subject fields can be
        // found.
        TestServer.await(() -> {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return fragment != null && fragment.getView() != null;
        });
        // The interstitial fragment is looked up by its tag; its private mLoaded flag is then read
        // by reflection to wait until the ad is ready before send.
        InterstitialFragment interstitial = (InterstitialFragment) activity.getSupportFragmentManager().findFragmentByTag(InterstitialFragment.TAG);
        ((CompoundLetterView) activity.findViewById(R.id.to)).getEditText().setText("bob@example.org");
        ((EditText) activity.findViewById(R.id.subject)).setText("Hello");
        TestServer.await(() -> ReflectionHelpers.<Boolean>getField(interstitial, "mLoaded"));

        shadowOf(activity).clickMenuItem(R.id.action_send);
        // Send starts the ad activity with the SDK's show action, and the compose screen stays
        // open meanwhile.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterstitialAd.ACTION_SHOW, shown.getAction());
        assertFalse(activity.isFinishing());
        GoogleInterstitialActivity ad = Robolectric.buildActivity(GoogleInterstitialActivity.class, shown).setup().get();
        assertFalse(ad.isFinishing());
        // Back on the ad finishes it, and that in turn finishes the compose screen.
        ad.onBackPressed();
        assertTrue(ad.isFinishing());
        assertTrue(activity.isFinishing());
    }
}
