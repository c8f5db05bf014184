/*
 * Hosts a WelcomeFragment in a plain fragment container and holds the account name the launching
 * intent carried. The fragment reads that name back through getAccountName().
 */
package ru.pelraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.fragments.mailbox.WelcomeFragment;

/**
 * Shown once an account was added; {@link WelcomeFragment} finishes it with the user's choice.
 */
public class WelcomeActivity extends BaseMailActivity {

    private static final String EXTRA_ACCOUNT_NAME = "account_name";

    public static Intent createIntent(Context context, String accountName) {
        return new Intent(context, WelcomeActivity.class).putExtra(EXTRA_ACCOUNT_NAME, accountName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            addFragment(R.id.fragment_container, new WelcomeFragment());
        }
    }

    public String getAccountName() {
        // Null when the intent was not built by createIntent or was built with a null name.
        return getIntent().getStringExtra(EXTRA_ACCOUNT_NAME);
    }
}
