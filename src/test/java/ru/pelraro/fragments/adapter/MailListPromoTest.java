/*
 * Drives the message list under Robolectric with the server stub serving a plates configuration,
 * an ads configuration and a network ad, all set before the app starts. Each test signs in, waits
 * until the list adapter holds enough items, lays the RecyclerView out by hand so view holders
 * exist, and then inspects or taps them. Taps are checked by waiting for the stub to record the
 * tracking address or for a started activity whose data is the expected address. Mails, banners
 * and plates all count as adapter items.
 */
package ru.pelraro.fragments.adapter;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.my.mail.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import ru.pelraro.AbstractRepository;
import ru.pelraro.QuietApplication;
import ru.pelraro.TestServer;
import ru.pelraro.fragments.settings.SettingsKeys;
import ru.pelraro.stubs.server.MailServerStub;
import ru.pelraro.ui.MailboxActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message list's banners and plates, from the stand-in's ad configuration and
 * remote configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MailListPromoTest.ServedApplication.class)
public class MailListPromoTest {

    /**
     * The one mailbox every test signs in to.
     */
    private static final String LOGIN = "user@example.org";

    /**
     * The stand-in is up and serves a custom plate and the threads plate before the app starts (the
     * configuration is fetched at start).
     */
    public static class ServedApplication extends QuietApplication {
        static MailServerStub sServer;

        @Override
        public void onCreate() {
            sServer = TestServer.serve(this);
            // Every ad, button and statistics address points at the stub under /ads/, so
            // getAdEvents shows which of them were hit.
            String ads = "http://" + sServer.getHost() + "/ads/";
            // Two plates: "promo", custom, with No and Yes buttons and a close statistic, at most
            // one show; then "threads", with no texts of its own, so the app's threads-plate
            // strings are used.
            sServer.setConfiguration("{\"config\":{\"plates_config\":{\"plates\":[{\"id\":\"promo\",\"type\":\"custom\","
                    + "\"counter\":0,\"show_times_limit\":1,\"texts\":[{\"text\":\"Try the promo\",\"text_color\":\"#000000\"}],"
                    + "\"buttons\":[" + button("No", ads + "no") + "," + button("Yes", ads + "yes") + "],"
                    + "\"statistics\":[{\"url\":\"" + ads + "plate-closed\",\"action_type\":\"closedbyuser\"}]},"
                    + "{\"id\":\"threads\",\"counter\":0,\"show_times_limit\":1}]}}}");
            // One banner block for the folder list: a server banner and a network-ad banner; first
            // 2 and interval 3 put them at positions 2 and 6 of a five-mail list (mail, mail,
            // banner, mail, mail, mail, banner), seven items.
            sServer.setAdsConfig("[{\"type\":\"banners\",\"location\":\"folder\",\"content\":{\"banners\":["
                    + banner("Ad title", ads) + ",{\"can_be_closed\":true,\"adSource\":[{\"name\":\"google\",\"timeout\":5,"
                    + "\"placementId\":\"list-unit\"}]}],\"settings\":{\"first\":2,\"interval\":3}}}]");
            // The network ad served for placement list-unit; its click_url is what the
            // call-to-action opens.
            sServer.setNetworkAd("list-unit", "{\"type\":\"app_install\",\"headline\":\"Google ad\",\"body\":\"Body\","
                    + "\"call_to_action\":\"Install\",\"click_url\":\"" + ads + "google\"}");
            // plates want a good connection: the device is on LTE from the start
            TestServer.onMobileNetwork(this, TelephonyManager.NETWORK_TYPE_LTE);
            // Runs last, so the app starts with every served body and the network already set.
            super.onCreate();
        }

        /**
         * A closable banner whose click statistic is /ads/click and whose tracking link is
         * /ads/link.
         */
        private static String banner(String title, String ads) {
            return "{\"can_be_closed\":true,\"statistics\":[{\"type\":\"click\",\"url\":\"" + ads + "click\"}],"
                    + "\"adSource\":[{\"name\":\"rb_server\",\"timeout\":5,\"extras\":{\"title\":\"" + title + "\","
                    + "\"description\":\"Ad text\",\"trackingLink\":\"" + ads + "link\",\"extern_id\":\"org.example.app\"}}]}";
        }

        /**
         * A plate button whose payload is a URL to open.
         */
        private static String button(String title, String url) {
            return "{\"payload_type\":\"url\",\"title\":\"" + title + "\",\"fill_color\":\"#ffffff\",\"text_color\":\"#000000\","
                    + "\"payload\":{\"url\":\"" + url + "\"}}";
        }
    }

    @After
    public void stopServer() {
        ServedApplication.sServer.stop();
    }

    /**
     * Builds and shows the mailbox screen, waits for the adapter to hold at least this many items,
     * then lays the list out.
     */
    private static RecyclerView openList(int items) {
        RecyclerView list = (RecyclerView) Robolectric.buildActivity(MailboxActivity.class).setup().visible().get()
                .findViewById(R.id.recycler_view);
        TestServer.await(() -> list.getAdapter().getItemCount() >= items);
        layout(list);
        return list;
    }

    private static void layout(RecyclerView list) {
        // A fixed exact size of 360 by 2000 gives the short lists here room for a view holder at
        // every position the tests look up.
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 2000);
    }

    /**
     * Creates the account before delivering mails; TestServer.signIn then finds it and does not
     * create it again.
     */
    private static void signIn(int mails) {
        MailServerStub server = ServedApplication.sServer;
        server.getStore().addAccount(LOGIN, "password");
        for (int i = 0; i < mails; i++) {
            server.getStore().deliver("Sender " + i, "sender" + i + "@example.org", LOGIN, "Subject " + i, "<p>Body</p>");
        }
        TestServer.signIn(server, LOGIN, "password");
    }

    @Test
    public void bannerAtItsPositionReportsItsClick() {
        Application app = RuntimeEnvironment.getApplication();
        // Waits for the start-up refresh to bring plates, so an empty plate row below can only
        // come from the setting.
        TestServer.await(() -> !AbstractRepository.from(app).getConfiguration().getPlates().isEmpty());
        // with plates off in the settings the list has none
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SettingsKeys.PLATES_ENABLED, false).commit();
        // Five mails plus two banners make the seven items awaited next.
        signIn(5);
        RecyclerView list = openList(7);
        assertFalse(list.findViewHolderForAdapterPosition(0) instanceof PlateBindDelegate.PlateViewHolder);
        // the first banner after two mails, the next three mails later (after the fifth: the list's end)
        AdAdapter.AdViewHolder banner = (AdAdapter.AdViewHolder) list.findViewHolderForAdapterPosition(2);
        assertEquals("Ad title", banner.subject.getText().toString());
        // the second banner's provider is a Google native ad, loaded from the ads SDK stand-in
        TestServer.await(() -> {
            layout(list);
            return "Google ad".equals(((AdAdapter.AdViewHolder) list.findViewHolderForAdapterPosition(6)).headlineView.getText().toString());
        });
        // Position 5 is the fourth mail, between the two banners.
        assertFalse(list.findViewHolderForAdapterPosition(5) instanceof AdAdapter.AdViewHolder);
        // a tap on the Google ad's views opens it
        ((AdAdapter.AdViewHolder) list.findViewHolderForAdapterPosition(6)).callToActionView.performClick();
        // The call-to-action opens the ad's click_url as an activity's data.
        awaitStarted("http://" + ServedApplication.sServer.getHost() + "/ads/google");

        // One tap on the server banner must hit both its click statistic and its tracking link.
        banner.itemView.performClick();
        TestServer.await(() -> ServedApplication.sServer.getAdEvents().contains("/ads/click")
                && ServedApplication.sServer.getAdEvents().contains("/ads/link"));
    }

    /**
     * The list of one mail, with the served plate above it.
     */
    private static RecyclerView openListWithPlate() {
        Application app = RuntimeEnvironment.getApplication();
        // Plates must have arrived before sign-in, so the first list is built with them.
        TestServer.await(() -> !AbstractRepository.from(app).getConfiguration().getPlates().isEmpty());
        signIn(1);
        // One mail and the plate above it make two items.
        return openList(2);
    }

    @Test
    public void plateShowsOnceAndItsCloseButtonHidesIt() {
        RecyclerView list = openListWithPlate();
        PlateBindDelegate.PlateViewHolder plate = (PlateBindDelegate.PlateViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Try the promo", plate.textView.getText().toString().trim());
        assertEquals("Yes", plate.okButton.getText().toString());

        // shown once, its limit: the next list has the next plate, the threads plate with its own texts
        PlateBindDelegate.PlateViewHolder next = (PlateBindDelegate.PlateViewHolder) openList(2).findViewHolderForAdapterPosition(0);
        // The custom plate's show limit is 1, so a second list moves to the threads plate, whose
        // texts come from resources.
        assertEquals(list.getContext().getString(R.string.enable_threads_plate_text), next.textView.getText().toString());
        assertEquals(list.getContext().getString(R.string.enable), next.okButton.getText().toString());

        // Closing must remove exactly the plate row and report the close to its statistics
        // address.
        int count = list.getAdapter().getItemCount();
        plate.closeButton.performClick();
        assertEquals(count - 1, list.getAdapter().getItemCount());
        TestServer.await(() -> ServedApplication.sServer.getAdEvents().contains("/ads/plate-closed"));
    }

    @Test
    public void plateOkButtonOpensItsLink() {
        RecyclerView list = openListWithPlate();
        ((PlateBindDelegate.PlateViewHolder) list.findViewHolderForAdapterPosition(0)).okButton.performClick();
        // The Yes button removes the plate from the list as well as opening its address.
        assertFalse(list.findViewHolderForAdapterPosition(0) instanceof PlateBindDelegate.PlateViewHolder);
        awaitStarted("http://" + ServedApplication.sServer.getHost() + "/ads/yes");
    }

    @Test
    public void nextPlateInTheSameListDoesNotKeepTheCustomPlateLook() {
        RecyclerView list = openListWithPlate();
        // the network turns GOOD: the list looks again, and the custom plate has had its one show
        Application app = RuntimeEnvironment.getApplication();
        // A new network type plus the connectivity broadcast make the list look for a plate again;
        // the custom one has used its single show.
        TestServer.onMobileNetwork(app, TelephonyManager.NETWORK_TYPE_HSPA);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestServer.await(() -> {
            layout(list);
            RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
            return first instanceof PlateBindDelegate.PlateViewHolder && app.getString(R.string.enable_threads_plate_text)
                    .equals(((PlateBindDelegate.PlateViewHolder) first).textView.getText().toString());
        });
        Button ok = ((PlateBindDelegate.PlateViewHolder) list.findViewHolderForAdapterPosition(0)).okButton;
        Button plain = (Button) LayoutInflater.from(list.getContext()).inflate(R.layout.plate, list, false)
                .findViewById(R.id.enable_button);
        // The threads plate in the same list must have the plain layout's text colour and
        // background type, not the custom plate's look.
        assertEquals(plain.getCurrentTextColor(), ok.getCurrentTextColor());
        assertEquals(plain.getBackground().getClass(), ok.getBackground().getClass());
    }

    private static void awaitStarted(String url) {
        TestServer.await(() -> {
            // Each call takes one started intent off the queue, so intents before the match are
            // dropped, and a later wait sees only newer starts.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (url.equals(next.getDataString())) {
                    return true;
                }
            }
            return false;
        });
    }
}
