/*
 * Shows a confirmation text with the login taken from the hosting activity's intent, and a delete
 * button. The click looks the profile up by login in CommonDataManager, hands it to deleteProfile
 * with a logout listener, and closes the screen.
 */
package ru.pelraro.mailapp;

import android.app.Activity;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The content of the delete-account screen: removes the account the screen was opened for
 * ("account_login") from the app; with the last account gone the app starts over.
 */
public class DeleteAccountFragment extends LoginStepFragment {

    @Override
    protected void buildStep() {
        final String login = getActivity().getIntent().getStringExtra("account_login");
        addText(getString(R.string.delete_account_text, login));
        addButton(R.string.delete_account_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MailboxProfile profile = CommonDataManager.from(getContext()).getAccount(login);
                // If no profile matches the login, nothing is deleted and the screen just closes.
                if (profile == null) {
                    getActivity().finish();
                    return;
                }
                // The screen closes at once; the launcher is started from it when the account is gone.
                final Activity activity = getActivity();
                CommonDataManager.from(getContext()).deleteProfile(profile, new DataManager.LogoutLastAccountListener() {
                    @Override
                    public void onLogout(MailboxProfile deleted) {
                        // Uses the activity captured before finish(), since the fragment may be
                        // detached when this runs; a null login makes the launcher offer no login
                        // on the login screen.
                        SplashScreenActivity.startWithAccount(activity, null);
                    }
                });
                getActivity().finish();
            }
        });
    }
}
