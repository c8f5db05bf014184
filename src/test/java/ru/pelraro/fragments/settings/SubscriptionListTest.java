/*
 * Drives the subscription list screen through the settings and checks what it shows and how it
 * reacts. show() builds the settings activity, clicks the preference titled with the subscriptions
 * string, and builds the activity that click started as a SubscriptionListActivity. With the app's
 * default provider, the screen shows a toast and finishes at once. With a provider registered in
 * the application's locator before show(), it lists that provider's offers, and tapping one shows
 * the not-available toast.
 */
package ru.pelraro.fragments.settings;

import android.app.Activity;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import com.my.mail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.MailApplication;
import ru.pelraro.mailapp.subscription.EmptySubscriptionProvider;
import ru.pelraro.mailapp.subscription.SubscriptionBase;
import ru.pelraro.mailapp.subscription.SubscriptionPeriod;
import ru.pelraro.mailapp.subscription.SubscriptionProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The subscription list, reached from the settings: the offers with their periods; the app's
 * provider is unpaid and sells nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionListTest {

    /**
     * Clicks every preference row whose title matches, not only the first; the started intent is
     * then taken once, so a single match is expected.
     */
    private static Activity show() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.getFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Titles are compared by content because getTitle returns a CharSequence that need not
            // be a String.
            if (item instanceof Preference && settings.getString(R.string.settings_subscriptions).contentEquals(((Preference) item).getTitle())) {
                list.performItemClick(null, i, i);
            }
        }
        return Robolectric.buildActivity(SubscriptionListActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theAppsProviderOffersNothing() {
        Activity activity = show();
        assertEquals(activity.getString(R.string.no_active_subscriptions), ShadowToast.getTextOfLatestToast());
        // The screen closes itself when there is nothing to offer, right after its toast.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offersShowTheirPeriodsAndAPurchaseIsNotAvailable() {
        // a store that offers two subscriptions; it sells like the app's provider: not at all
        MailApplication app = (MailApplication) org.robolectric.RuntimeEnvironment.getApplication();
        // Registered before show() so the list screen picks it up; the anonymous subclass
        // overrides only getSubscriptions and keeps the rest of EmptySubscriptionProvider's
        // behaviour.
        app.getLocator().register(SubscriptionProvider.class, new EmptySubscriptionProvider() {
            @Override
            public List<SubscriptionBase> getSubscriptions() {
                List<SubscriptionBase> offers = new ArrayList<>();
                offers.add(offer("No ads", "noads.month", SubscriptionPeriod.MONTH));
                offers.add(offer("No ads", "noads.year", SubscriptionPeriod.YEAR));
                return offers;
            }
        });
        Activity activity = show();
        ListView list = (ListView) activity.findViewById(R.id.subscription_list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second offer, the yearly one, so its period label reads Year.
        assertEquals("Year", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.subscription_period)).getText().toString());

        // Tapping an offer ends in the not-available toast rather than a purchase.
        shadowOf(list).performItemClick(1);
        assertEquals(activity.getString(R.string.subscription_not_available), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a fixed offer whose getters return the given values unchanged.
     */
    private static SubscriptionBase offer(final String title, final String productId, final SubscriptionPeriod period) {
        return new SubscriptionBase() {
            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public String getProductId() {
                return productId;
            }

            @Override
            public SubscriptionPeriod getPeriod() {
                return period;
            }
        };
    }
}
