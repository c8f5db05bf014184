/*
 * Checks the app-wall promo end to end against the mail server stub. The stub is given two banners
 * for the slot the app reads from its resources, and the test signs in and opens the mailbox. It
 * waits until the promo menu item turns visible, clicks it, and builds the promo activity from the
 * intent the mailbox recorded. It checks the second row's title and waits for the stub to log that
 * banner's show event. Clicking that row must start a VIEW intent carrying the banner's link.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.my.mail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.TestServer;
import ru.pelraro.stubs.server.MailServerStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app-wall promo: offered in the mailbox menu when the ads SDK's slot has banners; their
 * list reports each banner shown, a click opens the banner's link.
 */
@RunWith(RobolectricTestRunner.class)
public class AllAppsPromoTest {

    @Test
    public void mailboxMenuOffersTheSlotsBannersAndAClickOpensItsLink() throws Exception {
        MailServerStub server = TestServer.start();
        // The slot name comes from the app's own resources, so the stub answers for the slot the
        // app actually requests.
        String slot = RuntimeEnvironment.getApplication().getString(R.string.adman_default_slot);
        server.setAppwallBanners(slot,
                "[{\"id\":\"1\",\"title\":\"Calendar\",\"description\":\"Plan your days\",\"url\":\"https://apps.example.org/calendar\"},"
                        + "{\"id\":\"2\",\"title\":\"Cloud\",\"description\":\"Your files\",\"url\":\"https://apps.example.org/cloud\"}]");
        TestServer.signIn(server, "user@example.org", "password");
        MailboxActivity mailbox = Robolectric.buildActivity(MailboxActivity.class).setup().visible().get();
        Toolbar toolbar = (Toolbar) mailbox.findViewById(R.id.toolbar);
        // The menu item only becomes visible after the banners arrive asynchronously, so the test
        // polls instead of clicking at once.
        TestServer.await(() -> toolbar.getMenu().findItem(R.id.action_apps).isVisible());
        shadowOf(mailbox).clickMenuItem(R.id.action_apps);
        AllAppsPromoActivity activity = Robolectric.buildActivity(AllAppsPromoActivity.class,
                shadowOf(mailbox).getNextStartedActivity()).setup().visible().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        TestServer.await(() -> list.getAdapter().getCount() == 2);

        // Row 1 is the second banner in the JSON order. getView with no recycled view inflates a
        // fresh row to read its title.
        assertEquals("Cloud", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.appwall_title)).getText().toString());
        // The stub records each show report as its request path with slot and id, and id 2 is the
        // banner at row 1.
        TestServer.await(() -> server.getAdEvents().contains("/ads/appwall/show?slot=" + slot + "&id=2"));
        shadowOf(list).performItemClick(1);
        // The click's intent is read from the application's record of started activities.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://apps.example.org/cloud", open.getDataString());
    }
}
