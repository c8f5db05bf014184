/*
 * Builds the AnalyticsSender service as one composite tracker fed by the located BehaviorParams.
 * Flurry is initialised first, then the optional third-party and radar trackers are added, and a
 * log-event logger is appended last. The constructor passes AnalyticsSender.class to ServiceSetUp,
 * which gets the result through createService.
 */
package ru.pelraro;

import android.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import ru.pelraro.analytics.AnalyticsSender;
import ru.pelraro.mailapp.AppDefaults;
import ru.pelraro.util.AdManTracker;
import ru.pelraro.util.AppAnalyticsTracker;
import ru.pelraro.util.AppsFlyerTracker;
import ru.pelraro.util.BehaviorParams;
import ru.pelraro.util.CompositeAnalyticsTracker;
import ru.pelraro.util.FirebaseAnalyticsTracker;
import ru.pelraro.util.FlurryAnalyticsTracker;
import ru.pelraro.util.LogEventLogger;
import ru.pelraro.util.NoOpAnalytics;
import ru.pelraro.util.radar.RadarAnalyticsTracker;

class AnalyticsSetUp extends ServiceSetUp {

    @Override
    public Object createService(MailApplication app) {
        return createAnalytics(app);
    }

    protected AnalyticsSetUp() {
        super(AnalyticsSender.class);
    }

    public AnalyticsSender createAnalytics(MailApplication app) {
        // BehaviorParams is read from the application's locator, and this composite is the object
        // returned as the AnalyticsSender.
        CompositeAnalyticsTracker compositeAnalyticsTracker = new CompositeAnalyticsTracker(app.getLocator().locate(BehaviorParams.class));
        FlurryAgent.init(app, "YOUR_FLURRY_API_KEY");
        // The location call runs only when this boolean preference is set; it defaults to false
        // when missing.
        if (PreferenceManager.getDefaultSharedPreferences(app).getBoolean("use_usa_location_secret_key", false)) {
            FlurryAgent.setLocation(40, 74);
        }
        // Subclasses can override configureAnalyticsTrackers to change the optional set; the
        // log-event logger is added after it either way.
        configureAnalyticsTrackers(compositeAnalyticsTracker, app);
        compositeAnalyticsTracker.addTracker(new LogEventLogger());
        return compositeAnalyticsTracker;
    }

    protected void configureAnalyticsTrackers(CompositeAnalyticsTracker tracker, MailApplication app) {
        // The third-party trackers are added only when this build-time flag is on.
        if (AppDefaults.THIRD_PARTY_ANALYTICS) {
            tracker.addTracker(new FlurryAnalyticsTracker());
            tracker.addTracker(new AppAnalyticsTracker(app));
            tracker.addTracker(new AppsFlyerTracker(app));
            tracker.addTracker(new NoOpAnalytics(app));
            tracker.addTracker(new AdManTracker(app));
            tracker.addTracker(new FirebaseAnalyticsTracker(FirebaseAnalytics.getInstance(app)));
        }
        // The radar tracker depends on the repository's configuration as it stands at set-up; it
        // is checked once here.
        if (AbstractRepository.from(app.getApplicationContext()).getConfiguration().isRadarStatsEnabled()) {
            tracker.addTracker(new RadarAnalyticsTracker(app));
        }
    }
}
