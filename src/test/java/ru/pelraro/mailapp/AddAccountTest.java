/*
 * Covers adding an account against a mail server stub whose store already holds one account. The
 * tests move from screen to screen by building each started activity: the splash leads to the
 * login form, and signing in opens a welcome screen for a result. The button pressed there is sent
 * back to the login, which either closes and leads on to the mailbox or stays open for another
 * account. Account counts, the active profile and the launcher's dynamic shortcuts are checked
 * afterwards.
 */
package ru.pelraro.mailapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.my.mail.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.TestServer;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.stubs.server.MailServerStub;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.MailboxActivity;
import ru.pelraro.ui.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding an account: from the launcher with no account, through the login screen, to the
 * mailbox and the launcher's shortcuts; the errors of the sign-in form.
 */
@RunWith(RobolectricTestRunner.class)
public class AddAccountTest {

    private MailServerStub mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestServer.start();
        // Only the server knows this account; the app has none until a test signs in.
        mServer.getStore().addAccount("user@example.org", "secret");
    }

    /**
     * Takes the next intent the activity started and builds it; fails with the starter's name when
     * it started nothing.
     */
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void fillAndSignIn(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The click only starts the sign-in, so callers wait for its outcome.
        login.findViewById(R.id.sign_in).performClick();
    }

    /**
     * Depth-first search for the first shown TextView whose text equals the given one, skipping
     * hidden views; the account settings tests use it too.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Signs in from the login form and waits for the welcome screen that follows.
     */
    private static WelcomeActivity signInToWelcome(Activity login, String email, String password) {
        // Drops intents left from earlier sign-ins so that an old one cannot satisfy the await
        // below.
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // the screens started before (the test's one queue holds them all)
        }
        fillAndSignIn(login, email, password);
        // Peek leaves the intent queued, so the get on the next line takes the same one.
        TestServer.await(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        // The welcome screen names the account that just signed in.
        assertEquals(email, ((TextView) welcome.findViewById(R.id.welcome_account)).getText().toString());
        return (WelcomeActivity) welcome;
    }

    private static void answer(Activity login, Activity welcome, int button) {
        // Either button closes the welcome screen; its result code is handed back to the login as
        // the answer to the welcome intent.
        welcome.findViewById(button).performClick();
        assertTrue(welcome.isFinishing());
        shadowOf(login).receiveResult(welcome.getIntent(), shadowOf(welcome).getResultCode(), null);
    }

    @Test
    public void signInFromTheStartOpensTheMailbox() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        final Activity login = next(splash);
        assertTrue(login instanceof MailRuLoginActivity);
        answer(login, signInToWelcome(login, "user@example.org", "secret"), R.id.welcome_done);
        // Done after one sign-in leaves one account, and the login form finishes.
        assertEquals(1, Authenticator.getAccountManagerWrapper(login).getAccounts().length);
        assertTrue(login.isFinishing());
        // The login starts another screen, which in turn starts the mailbox.
        Activity mailbox = next(next(login));
        assertTrue(mailbox instanceof MailboxActivity);
        // the launcher holds the compose and send-photo shortcuts
        Set<String> shortcuts = new HashSet<>();
        for (ShortcutInfo shortcut : login.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            shortcuts.add(shortcut.getId());
        }
        // Exactly these two ids, with no other dynamic shortcuts.
        assertEquals(new HashSet<>(Arrays.asList("write_message_id", "send_photo_id")), shortcuts);
    }

    @Test
    public void welcomeScreenAddsASecondAccount() {
        mServer.getStore().addAccount("second@example.org", "other");
        Activity login = Robolectric.buildActivity(MailRuLoginActivity.class).setup().get();
        answer(login, signInToWelcome(login, "user@example.org", "secret"), R.id.welcome_add_account);
        // Add account keeps the login open for the next sign-in.
        assertFalse(login.isFinishing());
        answer(login, signInToWelcome(login, "second@example.org", "other"), R.id.welcome_done);
        assertEquals(2, Authenticator.getAccountManagerWrapper(login).getAccounts().length);
        // The account signed in last becomes the mailbox's active profile.
        assertEquals("second@example.org", CommonDataManager.from(login).getMailboxContext().getProfile().getLogin());
    }

    @Test
    public void wrongPasswordShowsTheError() {
        final Activity login = Robolectric.buildActivity(MailRuLoginActivity.class).setup().get();
        fillAndSignIn(login, "user@example.org", "wrong");
        final TextView error = login.findViewById(R.id.error);
        // Waits until the server's refusal makes the error view visible.
        TestServer.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.login_error_invalid_credentials), error.getText().toString());
        // A refused sign-in adds no account.
        assertEquals(0, Authenticator.getAccountManagerWrapper(login).getAccounts().length);
    }
}
