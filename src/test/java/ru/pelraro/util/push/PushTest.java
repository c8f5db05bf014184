/*
 * Drives the push path end to end against the test mail server: sign-in registers a token on the
 * server, a delivered mail comes back as a started messaging-service intent, and the test hands
 * that intent to a real service instance and checks the posted notification, the activities it
 * opens and the mail body. Other tests remove an account to withdraw its token, set a folder the
 * pushes leave out, set quiet hours through preferences, and send a delete push. The receive
 * helper waits until the service stops itself, while push returns at once and leaves the caller to
 * wait on the notification count.
 */
package ru.pelraro.util.push;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.my.mail.R;

import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import ru.pelraro.MailApplication;
import ru.pelraro.TestServer;
import ru.pelraro.fragments.settings.TimePreference;
import ru.pelraro.mailapp.DeleteAccountActivity;
import ru.pelraro.stubs.server.MailServerStub;
import ru.pelraro.stubs.server.MailStore;
import ru.pelraro.ui.MailViewActivity;
import ru.pelraro.ui.MailboxActivity;
import ru.pelraro.util.push.gcm.MailMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: the app registers for pushes after sign-in and tells the server its token, a new
 * mail on the server arrives as a push, shows its notification, and the notification opens that
 * mail; the push filters and the quiet hours decide on the notification; a delete push removes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushTest.DeviceWithPlayServices.class, instrumentedPackages = "com.google.android.gms.common")
public class PushTest {

    /**
     * The device has Google Play services (Robolectric's has none).
     */
    @Implements(GooglePlayServicesUtil.class)
    public static class DeviceWithPlayServices {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            // Returns 0, the success code of Play services, so the app goes ahead as if Play
            // services were installed.
            return 0;
        }
    }

    @Test
    public void newMailPushShowsNotificationThatOpensTheMail() throws Exception {
        final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        MailServerStub server = TestServer.start();
        TestServer.signIn(server, "user@example.org", "secret");
        // the app has told the server its push token
        MailStore.Account account = server.getStore().getAccount("user@example.org");
        // Token registration is asynchronous after sign-in, so the test polls the store.
        TestServer.await(() -> hasPushToken(server, account));

        server.getStore().deliver("Bob", "bob@example.org", "user@example.org", "Lunch", "<p>At noon?</p>");
        // The server's push shows up as a started-service intent; building the service with it and
        // start id 1 runs the handler the platform would run.
        Robolectric.buildService(MailMessagingService.class, nextStartedService(app, "com.google.firebase.MESSAGING_EVENT"))
                .create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestServer.await(() -> shadowOf(manager).size() == 1);

        // The notification text carries the mail's subject.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Lunch", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Sending the content intent records the activity start in the application shadow instead
        // of launching it.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The opened intent is resolved through the package manager, so the check holds however
        // the intent names its target.
        assertEquals(MailboxActivity.class.getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        assertEquals("user@example.org", opened.getStringExtra("account"));
        // the mailbox opens that mail, whose body comes from the server
        Intent read = shadowOf(Robolectric.buildActivity(MailboxActivity.class, opened).setup().get()).getNextStartedActivity();
        Activity view = Robolectric.buildActivity(MailViewActivity.class, read).setup().visible().get();
        assertEquals("Lunch", ((TextView) view.findViewById(R.id.mail_subject)).getText().toString());
        ShadowWebView body = shadowOf((WebView) view.findViewById(R.id.mail_body));
        // The body is fetched from the server after the view is shown, so the test polls the last
        // HTML loaded into the web view.
        TestServer.await(() -> body.getLastLoadDataWithBaseURL() != null
                && body.getLastLoadDataWithBaseURL().data.contains("At noon?"));
    }

    @Test
    public void theServerPushesToTheAccountsSignedInHere() {
        MailServerStub server = TestServer.start();
        TestServer.signIn(server, "user@example.org", "secret");
        MailStore.Account user = server.getStore().getAccount("user@example.org");
        TestServer.await(() -> hasPushToken(server, user));
        // an added account gets its pushes here too
        TestServer.signIn(server, "ann@example.org", "secret");
        MailStore.Account ann = server.getStore().getAccount("ann@example.org");
        TestServer.await(() -> hasPushToken(server, ann));

        // a removed one no more
        Activity delete = Robolectric.buildActivity(DeleteAccountActivity.class,
                new Intent().putExtra("account_login", "user@example.org")).setup().get();
        ArrayList<View> buttons = new ArrayList<>();
        // Finds the delete button by its label; the first match is clicked.
        delete.getWindow().getDecorView().findViewsWithText(buttons, delete.getString(R.string.delete_account_button), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        // Only the removed account's token must go; the other account keeps its own.
        TestServer.await(() -> !hasPushToken(server, user));
        assertTrue(hasPushToken(server, ann));
    }

    @Test
    public void mailInAFolderThePushFiltersLeaveOutRaisesNoNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MailServerStub server = TestServer.start();
        // The account is added to the store before sign-in so the filter and the push setting
        // already exist when the app signs in.
        MailStore.Account account = server.getStore().addAccount("user@example.org", "secret");
        // the owner's filter moves the news to Mailings, whose new mail is not to be pushed
        server.getStore().saveFilter(account, null, Collections.singletonList("news@example.org"), MailStore.MAILINGS,
                false, Collections.<String>emptyList());
        account.pushOff.add(MailStore.MAILINGS);
        TestServer.signIn(server, "user@example.org", "secret");
        TestServer.await(() -> hasPushToken(server, account));

        server.getStore().deliver("News", "news@example.org", "user@example.org", "Sale", "<p>All half price</p>");
        // Each push is handled to the end before the next mail is delivered, so the single
        // notification can only be the inbox one.
        receive(nextStartedService(app, "com.google.firebase.MESSAGING_EVENT"));
        server.getStore().deliver("Bob", "bob@example.org", "user@example.org", "Lunch", "<p>At noon?</p>");
        receive(nextStartedService(app, "com.google.firebase.MESSAGING_EVENT"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestServer.await(() -> shadowOf(manager).size() == 1);
        // only the inbox mail is in it
        assertEquals("Lunch", String.valueOf(shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void newMailInTheQuietHoursDoesNotAlert() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Calendar now = Calendar.getInstance();
        // Current time of day in the form the quiet-hours preferences hold. For example at 10:00
        // the first window is 11:00 to 12:00, outside it, and the second is 09:00 to 11:00, around
        // it. The modulo by a day keeps a window valid across midnight: at 00:30 the second one
        // starts at 23:30.
        long time = TimePreference.toTimeMillis(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        long hour = TimeUnit.HOURS.toMillis(1);
        long day = TimeUnit.DAYS.toMillis(1);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putLong("push_border_from", (time + hour) % day).putLong("push_border_to", (time + 2 * hour) % day).commit();
        receive(new Intent().putExtra("type", "new_mail").putExtra("message_id", "7").putExtra("sender", "Bob").putExtra("subject", "Hi"));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Outside the quiet hours the alert-once flag is clear.
        assertEquals(0, notification.flags & Notification.FLAG_ONLY_ALERT_ONCE);

        // now in the quiet hours
        prefs.edit().putLong("push_border_from", (time + day - hour) % day).putLong("push_border_to", (time + hour) % day).commit();
        receive(new Intent().putExtra("type", "new_mail").putExtra("message_id", "8").putExtra("sender", "Ann").putExtra("subject", "Hello"));
        notification = shadowOf(manager).getAllNotifications().get(0);
        // In the quiet hours the flag is set and the group alerts only through its summary.
        assertEquals(Notification.FLAG_ONLY_ALERT_ONCE, notification.flags & Notification.FLAG_ONLY_ALERT_ONCE);
        assertEquals(Notification.GROUP_ALERT_SUMMARY, notification.getGroupAlertBehavior());
    }

    @Test
    public void deletePushRemovesItsNotification() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // push does not wait for the service, so the test waits on the notification count instead.
        push(new Intent().putExtra("type", "new_mail").putExtra("message_id", "7").putExtra("sender", "Bob").putExtra("subject", "Hi"));
        TestServer.await(() -> shadowOf(manager).size() == 1);
        // The mail was read elsewhere: the server's delete push takes its notification away.
        push(new Intent().putExtra("type", "delete").putExtra("message_id", "7"));
        TestServer.await(() -> shadowOf(manager).size() == 0);
    }

    /**
     * Starts the messaging service with the push data for the signed-in account and returns
     * without waiting for it to finish.
     */
    private static void push(Intent data) {
        Robolectric.buildService(MailMessagingService.class, data.setAction("com.google.firebase.MESSAGING_EVENT")
                .putExtra("profile_id", "user@example.org")).create().startCommand(0, 1);
    }

    /**
     * Delivers the push and waits until the messaging service has handled it.
     */
    private static void receive(Intent data) {
        MailMessagingService service = Robolectric.buildService(MailMessagingService.class, data.setAction("com.google.firebase.MESSAGING_EVENT")
                .putExtra("profile_id", "user@example.org")).create().startCommand(0, 1).get();
        // The stop id matches the start id 1 given above, so this holds once the service has
        // stopped itself after handling this push.
        TestServer.await(() -> shadowOf(service).getStopSelfId() == 1);
    }

    private static boolean hasPushToken(MailServerStub server, MailStore.Account account) {
        // The token list is read while holding the store's lock, so it is not read while another
        // thread holding that lock changes it.
        synchronized (server.getStore()) {
            return !account.pushTokens.isEmpty();
        }
    }

    /**
     * Takes started-service intents until one has the action, dropping the others, and throws when
     * the queue runs out.
     */
    static Intent nextStartedService(Context app, String action) {
        Intent intent;
        do {
            intent = shadowOf((Application) app).getNextStartedService();
        } while (intent != null && !action.equals(intent.getAction()));
        if (intent == null) {
            throw new AssertionError("No service started for " + action);
        }
        return intent;
    }
}
