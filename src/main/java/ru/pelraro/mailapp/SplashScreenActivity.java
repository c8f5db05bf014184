/*
 * Entry point that routes and then closes itself. It reads the optional login extra, asks the
 * account manager for this app's accounts, and starts either MailRuLoginActivity, passing the
 * login on, or MailboxActivity, with the login as "account" when it matches an account.
 * startWithAccount restarts the app through it in a cleared task. The three lifecycle overrides
 * record times for Firebase Performance's app start trace.
 */
package ru.pelraro.mailapp;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.perf.metrics.AppStartTrace;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.LoginActivity;
import ru.pelraro.ui.MailboxActivity;

/**
 * The launcher: with no account it opens the login screen, otherwise the mailbox (of the account
 * the intent names under "account_login", when the app holds it).
 */
public class SplashScreenActivity extends AppCompatActivity {

    private static final String EXTRA_ACCOUNT_LOGIN = "account_login";

    public static Intent createIntent(Context context) {
        return new Intent(context, SplashScreenActivity.class);
    }

    /**
     * Restarts the app's screens from the launcher; with no account left the login screen offers
     * the given login.
     */
    public static void startWithAccount(Activity activity, String login) {
        activity.startActivity(createIntent(activity)
                .putExtra(EXTRA_ACCOUNT_LOGIN, login)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.mailapp.SplashScreenActivity");
        super.onCreate(savedInstanceState);
        String login = getIntent().getStringExtra(EXTRA_ACCOUNT_LOGIN);
        Account[] accounts = Authenticator.getAccountManagerWrapper(this).getAccounts();
        if (accounts.length == 0) {
            startActivity(new Intent(this, MailRuLoginActivity.class).putExtra(LoginActivity.EXTRA_LOGIN, login));
        } else {
            Intent intent = new Intent(this, MailboxActivity.class);
            for (Account account : accounts) {
                // equals on the account name copes with a null login: no account matches, so the
                // mailbox opens without an "account" extra.
                if (account.name.equals(login)) {
                    intent.putExtra("account", login);
                }
            }
            startActivity(intent);
        }
        // Finished in every case, so Back from the next screen does not come back here.
        finish();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.mailapp.SplashScreenActivity");
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.mailapp.SplashScreenActivity");
        super.onResume();
    }
}
