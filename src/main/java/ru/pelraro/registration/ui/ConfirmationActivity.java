/*
 * Hosts a code fragment and, once registration succeeds, hands the credentials to a
 * subclass-supplied delegate. It then returns the account name and type to its caller. Subclasses
 * must provide the delegate and may replace the fragment.
 */
package ru.pelraro.registration.ui;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.BaseToolbarActivity;

/**
 * Confirms a mailbox the registration created and adds it as an account; its result (the
 * account's name and type) goes to the screen that started the registration.
 */
public abstract class ConfirmationActivity extends BaseToolbarActivity {

    public static final String EXTRA_ACCOUNT_DATA = "account_data";

    private AuthDelegate mDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirmation_activity);
        initActionBar();
        // Called on every creation, including after recreation, so the delegate is rebuilt each
        // time while the fragment is not.
        mDelegate = createDelegate();
        // On recreation the fragment manager restores the fragment itself. Adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            ConfirmationCodeFragment fragment = createConfirmationCodeFragment();
            // The fragment receives the whole extras bundle of the starting intent as its
            // arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    protected abstract AuthDelegate createDelegate();

    protected ConfirmationCodeFragment createConfirmationCodeFragment() {
        return new ConfirmationCodeFragment();
    }

    /**
     * The registered mailbox signed in: it becomes an account and the screen closes.
     */
    @SuppressWarnings("unchecked")
    public void onAccountRegistered(String email, AccountData accountData, String param) {
        // The delegate runs before the result is set, so the account is stored before the caller
        // is told. The raw AuthDelegate type makes this call unchecked.
        mDelegate.onAccountAuthorized(this, email, accountData.getPassword(), param);
        Intent result = new Intent();
        // The caller reads the account name, the email, and the account type from the standard
        // AccountManager keys.
        result.putExtra(AccountManager.KEY_ACCOUNT_NAME, email);
        result.putExtra(AccountManager.KEY_ACCOUNT_TYPE, Authenticator.ACCOUNT_TYPE);
        setResult(RESULT_OK, result);
        finish();
    }
}
