/*
 * Walks the PIN lock through Robolectric activity controllers: turning it on from the settings,
 * the check when the app returns after the lock timeout, checking the PIN before its settings
 * open, and the forgot-PIN exit that signs out every account. Each step takes the intent the
 * previous screen started and builds that activity with open(). Lifecycles are moved by hand, in
 * the order Android would use, since nothing else moves them in the test. type() and
 * toBackgroundAndBack() let queued main-thread work and the shifted clock take effect before
 * anything is checked.
 */
package ru.pelraro.fragments.settings.pin;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import com.my.mail.R;

import java.time.Duration;

import ru.pelraro.TestServer;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.fragments.settings.SettingsActivity;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.FilterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PIN: set in the settings, asked for when the app comes back after the lock timeout,
 * a wrong one refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PinTest {

    /**
     * Fails at once if the started intent targets another screen, so a wrong navigation shows up
     * as this mismatch rather than as a later cast or view lookup failure.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void type(Activity activity, String pin) {
        ((EditText) activity.findViewById(R.id.pin_input)).setText(pin);
        // Runs what is queued on the main looper, so any handling the text change scheduled is
        // done before the caller checks the screen.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Stops the activity, moves the system clock on by away, then restarts it; the caller then
     * reads the activity's started queue to see whether the PIN screen was asked for on return.
     */
    private static void toBackgroundAndBack(ActivityController<?> front, Duration away) {
        front.pause().stop();
        ShadowSystemClock.advanceBy(away);
        front.restart().resume();
    }

    private static ActivityController<SettingsActivity> openPinProtectionFromSettings() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        ListView list = settings.get().getFragmentManager().findFragmentById(android.R.id.content).getView()
                .findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Matches the row by its preference class, not by its title.
            if (list.getItemAtPosition(i) instanceof PinProtectionPreference) {
                list.performItemClick(null, i, i);
            }
        }
        return settings;
    }

    @Test
    public void pinSetInSettingsIsAskedAfterTheTimeoutAndAWrongOneIsRefused() {
        ActivityController<SettingsActivity> settings = openPinProtectionFromSettings();
        ActivityController<ProtectionSettingsActivity> protection = open(ProtectionSettingsActivity.class,
                shadowOf(settings.get()).getNextStartedActivity());
        settings.pause().stop();
        // The subscription stays unpaid: its stand-in has none.
        assertEquals(protection.get().getString(R.string.no_active_subscriptions),
                ((TextView) protection.get().findViewById(R.id.subscription_status)).getText().toString());
        protection.get().findViewById(R.id.pin_action).performClick();
        ActivityController<PinChangeActivity> change = open(PinChangeActivity.class,
                shadowOf(protection.get()).getNextStartedActivity());
        protection.pause().stop();
        // The same PIN is typed twice; the screen finishes and the PIN is on only after both
        // entries.
        type(change.get(), "1234");
        type(change.get(), "1234");
        assertTrue(change.get().isFinishing());
        assertTrue(ProtectionSettingsActivity.isPinEnabled(settings.get()));
        // Mirrors the platform order when returning to the previous screen: the top one pauses,
        // the one below resumes, then the top one stops and is destroyed.
        change.pause();
        protection.restart().resume();
        change.stop().destroy();

        // Within the timeout (one minute by default) the app opens without the PIN.
        toBackgroundAndBack(protection, Duration.ofSeconds(30));
        // Null here means no activity at all was started on return, not only that no PIN screen
        // was started.
        assertNull(shadowOf(protection.get()).getNextStartedActivity());

        // Two minutes exceeds the timeout, so the return starts the PIN check, which open()
        // asserts is a PinValidateActivity.
        toBackgroundAndBack(protection, Duration.ofMinutes(2));
        ActivityController<PinValidateActivity> validate = open(PinValidateActivity.class,
                shadowOf(protection.get()).getNextStartedActivity());
        type(validate.get(), "4321");
        // A wrong PIN leaves the screen open and puts the pin_wrong string, formatted with 4, into
        // its title.
        assertFalse(validate.get().isFinishing());
        assertEquals(validate.get().getString(R.string.pin_wrong, 4),
                ((TextView) validate.get().findViewById(R.id.pin_title)).getText().toString());
        type(validate.get(), "1234");
        assertTrue(validate.get().isFinishing());
        // A right PIN finishes the check with RESULT_OK for the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(validate.get()).getResultCode());
    }

    @Test
    public void withAPinTheProtectionSettingsOpenAfterTheRightOne() {
        // Stores a PIN directly, so the settings entry asks for it before anything else.
        CommonDataManager.from(RuntimeEnvironment.getApplication()).getPinStorage().setPin("1234");
        ActivityController<SettingsActivity> settings = openPinProtectionFromSettings();
        Intent asked = shadowOf(settings.get()).getNextStartedActivity();
        // With a PIN set, the preference starts a PinChangeActivity to check it rather than
        // opening the protection settings.
        PinChangeActivity check = open(PinChangeActivity.class, asked).get();
        type(check, "4321");
        assertFalse(check.isFinishing());
        type(check, "1234");
        assertTrue(check.isFinishing());

        // Hands the check's result to settings as the answer to its own request; only after that
        // does settings start the protection screen.
        shadowOf(settings.get()).receiveResult(asked, shadowOf(check).getResultCode(), null);
        open(ProtectionSettingsActivity.class, shadowOf(settings.get()).getNextStartedActivity());
    }

    @Test
    public void forgottenPinSignsEveryAccountOut() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        CommonDataManager.from(app).getPinStorage().setPin("1234");
        // Moves the clock past the timeout before the first screen, so the host activity asks for
        // the PIN as it starts.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        TestServer.signIn(TestServer.start(), "user@example.org", "secret");

        ActivityController<FilterActivity> host = Robolectric.buildActivity(FilterActivity.class).setup();
        Intent asked = shadowOf(host.get()).getNextStartedActivity();
        PinValidateActivity validate = open(PinValidateActivity.class, asked).get();
        // A wrong PIN is entered first, so the forgot button is used from the refused state.
        type(validate, "0000");
        validate.findViewById(R.id.forgot_pin_button).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) validate.getSupportFragmentManager().findFragmentByTag("exit_all_dialog_tag");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(validate.isFinishing());

        // Empties the application-wide started queue so that the await below sees only what
        // follows the result.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens started before
        }
        // Delivers the validation result to the host; the await then polls until the splash screen
        // has been started.
        shadowOf(host.get()).receiveResult(asked, shadowOf(validate).getResultCode(), null);
        final Intent[] restart = new Intent[1];
        TestServer.await(() -> (restart[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(SplashScreenActivity.class.getName(), restart[0].getComponent().getClassName());
        assertEquals(0, Authenticator.getAccountManagerWrapper(app).getAccounts().length);
        // The PIN is cleared along with the accounts.
        assertFalse(ProtectionSettingsActivity.isPinEnabled(app));
    }
}
