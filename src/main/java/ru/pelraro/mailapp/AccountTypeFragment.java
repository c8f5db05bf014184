/*
 * Builds the account-type step: a title and two buttons that hand control back to the hosting
 * LoginActivity, one to the service chooser and one to registration.
 */
package ru.pelraro.mailapp;

import android.view.View;

import com.my.mail.R;

/**
 * First step of adding an account: sign in to a mailbox, or create a new one.
 */
public class AccountTypeFragment extends LoginStepFragment {

    @Override
    protected void buildStep() {
        addText(getString(R.string.login_account_type_title));
        // Buttons stack below the title in the order they are added here.
        addButton(R.string.login_sign_in, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginActivity().showServiceChooser();
            }
        });
        addButton(R.string.login_create_account, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginActivity().startRegistration();
            }
        });
    }
}
