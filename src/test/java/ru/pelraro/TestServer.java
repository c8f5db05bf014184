package ru.pelraro;

import android.accounts.Account;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailapp.MailRuLoginActivity;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.stubs.server.MailServerStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the mail-server stand-in on a free loopback port, the app's server setting pointed
 * at it, and sign-in through the app's own login screen.
 */
public final class TestServer {

    private TestServer() {
    }

    public static MailServerStub start() {
        return serve(RuntimeEnvironment.getApplication());
    }

    /**
     * The stand-in on a free loopback port, with the app's server setting pointed at it (also
     * before the app starts).
     */
    public static MailServerStub serve(Context app) {
        MailServerStub server;
        try {
            server = MailServerStub.start(0);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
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
        // The account is in the account manager before the data manager, once it has read the stored
        // accounts, has made it the active one.
        await(() -> isActive(app, name));
        // The login screen then opens its welcome screen; the caller goes on without it.
        shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity();
        return find(app, name);
    }

    private static boolean isActive(Application app, String email) {
        CommonDataManager dataManager = CommonDataManager.from(app);
        MailboxProfile profile = dataManager.getMailboxContext().getProfile();
        return dataManager.isInitialized() && profile != null && email.equals(profile.getLogin());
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
    /**
     * Puts the device on a connected mobile network of the given type.
     */
    public static void onMobileNetwork(Context context, int networkType) {
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, networkType, true, NetworkInfo.State.CONNECTED));
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met in 30 s");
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
