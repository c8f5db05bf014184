/*
 * Drives the registration flow end to end against a stub mail server. The login screen starts the
 * registration form for a result. The form's own checks and the server's duplicate check are tried
 * in turn. A successful registration then opens the confirmation screen, whose result is fed back
 * to the login screen. The register helper is reused for every attempt, so first name, last name
 * and password stay filled while only the login and the gender change. The order matters: the
 * gender is chosen only after the first attempt, and the taken login is tried only after both
 * local checks have been seen.
 */
package ru.pelraro.registration;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.my.mail.R;

import ru.pelraro.TestServer;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailapp.ConfirmationMailRuActivity;
import ru.pelraro.mailapp.MailRuLoginActivity;
import ru.pelraro.mailapp.MailRuRegistrationActivity;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.stubs.server.MailServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration: the form's validators, a taken address, the new mailbox confirmed and added
 * as an account of the login screen that asked for it.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Types the login, presses register and returns the form's error view, which a caller may keep
     * and read later, after an asynchronous server answer has updated it.
     */
    private static TextView register(Activity form, String login) {
        ((EditText) form.findViewById(R.id.login)).setText(login);
        form.findViewById(R.id.register).performClick();
        return form.findViewById(R.id.error);
    }

    @Test
    public void newMailboxIsValidatedCreatedConfirmedAndAdded() throws Exception {
        MailServerStub server = TestServer.start();
        // An account already on the stub, so the later attempt with the login "taken" is rejected
        // by the server rather than by the form.
        server.getStore().addAccount("taken@pelraro.ru", "x");
        // setup() takes the activity through create, start and resume, so its views exist and
        // clicks are handled.
        Activity login = Robolectric.buildActivity(MailRuLoginActivity.class).setup().get();
        login.findViewById(R.id.create_account).performClick();
        // This intent is kept twice: to build the form, and at the end to deliver the
        // confirmation's result back to the login screen as the answer to this request.
        Intent registration = shadowOf(login).getNextStartedActivityForResult().intent;
        final Activity form = Robolectric.buildActivity(MailRuRegistrationActivity.class, registration).setup().get();
        ((EditText) form.findViewById(R.id.first_name)).setText("Anna");
        ((EditText) form.findViewById(R.id.last_name)).setText("Smith");
        ((EditText) form.findViewById(R.id.password)).setText("secret");

        // A login but no gender chosen yields a validation error; the expected text is compared
        // exactly as it stands.
        assertEquals("aW", register(form, "anna.smith").getText().toString());
        ((RadioGroup) form.findViewById(R.id.gender)).check(R.id.gender_female);
        // With the gender now set but an empty login, a different validation message is expected,
        // so each check is seen on its own.
        assertEquals("bh", register(form, "").getText().toString());

        // This attempt passes the local checks and reaches the server, so the error text is set
        // only once the request returns.
        final TextView error = register(form, "taken");
        // The progress view hiding signals that the server call has returned; reading the error
        // earlier could see the previous message.
        TestServer.await(() -> form.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        assertEquals(form.getString(R.string.reg_err_email_already_exists), error.getText().toString());

        // A free login: instead of an error, the form finishes and starts the confirmation screen.
        register(form, "anna.smith");
        TestServer.await(form::isFinishing);
        Intent confirmation = shadowOf(form).getNextStartedActivity();
        assertEquals(ConfirmationMailRuActivity.class.getName(), confirmation.getComponent().getClassName());
        final Activity confirm = Robolectric.buildActivity(ConfirmationMailRuActivity.class, confirmation).setup().get();
        // Confirming finishes the activity with a result that names the new account.
        confirm.findViewById(R.id.confirm).performClick();
        TestServer.await(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertEquals("anna.smith@pelraro.ru", shadowOf(confirm).getResultIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        // The stub stores the display name built from the two name fields joined by a space:
        // "Anna" and "Smith" give "Anna Smith".
        assertEquals("Anna Smith", server.getStore().getAccount("anna.smith@pelraro.ru").name);
        // The new mailbox is also registered with the account manager, as the first account there.
        assertEquals("anna.smith@pelraro.ru", Authenticator.getAccountManagerWrapper(login).getAccounts()[0].name);

        // The confirmation hands its result on to the login screen, which opens the app.
        shadowOf(login).receiveResult(registration, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        // On a successful result the login screen finishes and opens the splash screen.
        assertTrue(login.isFinishing());
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
