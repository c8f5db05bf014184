/*
 * Checks how the app starts under Robolectric. The first test confirms the configured application
 * is a MailApplication, looks up each listed service class in its Locator, and collects every
 * class that comes back null. The second test runs Launcher.start from the splash screen with no
 * accounts and checks that the chain of started activities ends on the login screen.
 */
package ru.pelraro;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.analytics.AnalyticsSender;
import ru.pelraro.appwall.AppwallManager;
import ru.pelraro.fragments.mailbox.ItemViewFactory;
import ru.pelraro.mailapp.MailRuLoginActivity;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailapp.markdown.MarkdownConverter;
import ru.pelraro.mailapp.markdown.context.EntityContext;
import ru.pelraro.mailapp.links.LinkResolver;
import ru.pelraro.mailapp.navigation.Navigator;
import ru.pelraro.mailapp.subscription.SubscriptionProvider;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.content.HtmlFormatter;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.prefetch.PrefetcherManager;
import ru.pelraro.sound.SoundService;
import ru.pelraro.util.BehaviorParams;
import ru.pelraro.util.DetachableCache;
import ru.pelraro.util.MessageNotifier;
import ru.pelraro.util.OnlineChecker;
import ru.pelraro.util.Reporter;
import ru.pelraro.util.analytics.SessionTracker;
import ru.pelraro.util.push.LocalPushPollingStrategy;
import ru.pelraro.util.push.PushUpdater;
import ru.pelraro.util.scheduling.JobScheduler;
import ru.pelraro.utils.Locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the Application runs its set-up steps, every service the code looks up is in the
 * Locator (those that register themselves on first use aside), and the launcher with no account
 * opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationRegistersEveryServiceItsCallersLocate() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MailApplication);
        Locator locator = Locator.from(RuntimeEnvironment.getApplication());
        // A service is checked only if its class is listed here, so a new lookup in app code with
        // no matching registration goes unnoticed until it is added.
        Class<?>[] services = {AbstractRepository.class, SendProgressHolder.class, PrefetcherManager.class,
                PinValidationService.class, JobScheduler.class, ConnectionQualityProvider.class,
                ConnectionClassManager.class, SubscriptionProvider.class, PushFilterKey.class, CommonDataManager.class,
                AttachFileCache.class, AnalyticsSender.class, SoundService.class, SessionTracker.class,
                RequestArbiter.class, Reporter.class, RangePair.class, PushUpdater.class, OnlineChecker.class,
                Navigator.class, MessageNotifier.class, MarkdownConverter.class, LogTagProvider.class, LocalPushPollingStrategy.class, LinkResolver.class,
                ItemViewFactory.class, ImageLoaderRepository.class, HtmlFormatter.class, EntityContext.class,
                DetachableCache.class, Checker.class, BehaviorParams.class, AppwallManager.class};
        // Missing names are collected instead of asserted one at a time, so one failure lists
        // every unregistered service, each followed by a space. The expected empty string means no
        // lookup returned null.
        StringBuilder missing = new StringBuilder();
        for (Class<?> service : services) {
            if (locator.locate(service) == null) {
                missing.append(service.getName()).append(' ');
            }
        }
        assertEquals("", missing.toString());
    }

    @Test
    public void launcherWithoutAccountOpensLogin() {
        // Nothing in this test signs in, so no account exists, and the splash screen's chain has
        // to reach the login screen within Launcher.start's five hops.
        Activity screen = Launcher.start(SplashScreenActivity.class, "");
        assertEquals(MailRuLoginActivity.class, screen.getClass());
    }
}
