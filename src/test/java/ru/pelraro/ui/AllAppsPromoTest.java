package ru.pelraro.ui;

import android.content.Intent;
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
 * The app-wall promo (J18): the banners of the ads SDK's slot, a click opens the banner's link.
 */
@RunWith(RobolectricTestRunner.class)
public class AllAppsPromoTest {

    @Test
    public void listsTheSlotsBannersAndAClickOpensItsLink() throws Exception {
        MailServerStub server = TestServer.start();
        server.setAppwallBanners(RuntimeEnvironment.getApplication().getString(R.string.adman_default_slot),
                "[{\"id\":\"1\",\"title\":\"Calendar\",\"description\":\"Plan your days\",\"url\":\"https://apps.example.org/calendar\"},"
                        + "{\"id\":\"2\",\"title\":\"Cloud\",\"description\":\"Your files\",\"url\":\"https://apps.example.org/cloud\"}]");
        TestServer.signIn(server, "user@example.org", "password");
        AllAppsPromoActivity activity = Robolectric.buildActivity(AllAppsPromoActivity.class).setup().visible().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        TestServer.await(() -> list.getAdapter().getCount() == 2);

        assertEquals("Cloud", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.appwall_title)).getText().toString());
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://apps.example.org/cloud", open.getDataString());
    }
}
