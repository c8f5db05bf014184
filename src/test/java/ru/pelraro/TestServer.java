package ru.pelraro;

import android.accounts.Account;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailapp.MailRuLoginActivity;
import ru.pelraro.stubs.server.MailServerStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the mail-server stand-in on a free loopback port, the app's server setting pointed
 * at it, and sign-in through the app's own login screen.
 */
public final class TestServer {

    private TestServer() {
    }

    public static MailServerStub start() throws Exception {
        MailServerStub server = MailServerStub.start(0);
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_scheme", "http").putString("server_host", server.getHost()).commit();
        return server;
    }

    /**
     * Creates the mailbox on the stand-in when it has none, and signs in to it from the login screen.
     */
    public static Account signIn(MailServerStub server, String email, String password) {
        if (server.getStore().getAccount(email) == null) {
            server.getStore().addAccount(email, password);
        }
        final Application app = RuntimeEnvironment.getApplication();
        MailRuLoginActivity login = Robolectric.buildActivity(MailRuLoginActivity.class).setup().get();
        login.signIn(email, password);
        final String name = email;
        await(() -> find(app, name) != null);
        return find(app, name);
    }

    private static Account find(Application app, String email) {
        for (Account account : Authenticator.getAccountManagerWrapper(app).getAccounts()) {
            if (account.name.equals(email)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Runs the main looper until the condition holds (background commands post their results to it).
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
