/*
 * Shows one text and a continue button that asks the hosting LoginActivity to show the service
 * chooser, the same call that the account-type step's sign-in button makes.
 */
package ru.pelraro.mailapp;

import android.view.View;

import com.my.mail.R;

/**
 * The tutorial shown on the first start of the login screen, before the mail service is chosen.
 */
public class MyComTutorialFragment extends LoginStepFragment {

    @Override
    protected void buildStep() {
        addText(getString(R.string.login_tutorial_text));
        addButton(R.string.login_continue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginActivity().showServiceChooser();
            }
        });
    }
}
