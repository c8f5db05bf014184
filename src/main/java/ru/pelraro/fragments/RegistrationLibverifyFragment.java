/*
 * Registration screen that creates the account with RegistrationCommand. On completion it either
 * reports that the email already exists or records whether the server asks for libverify and opens
 * the confirmation screen. That flag travels to the confirmation screen as the
 * "need_use_lib_verify" extra.
 */
package ru.pelraro.fragments;

import android.content.Intent;

import com.my.mail.R;

import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.server.RegistrationCommand;
import ru.pelraro.registration.ui.RegistrationMailRuFragment;

public class RegistrationLibverifyFragment extends RegistrationMailRuFragment {

    private boolean useLibVerify;

    @Override
    protected void startCreatingAccount() {
        RegistrationCommand command = new RegistrationCommand(getContext(),getAccountData());
        command.execute(RequestArbiter.fromContext(getContext()))
               .observe(CommandExecutors.mainThread()
               ,new CommandCallback<Object>() {
            @Override
            public void onComplete() {
                // The callback runs on the main thread, but possibly after the fragment was
                // removed, so UI work runs only while it is still added.
                if (isAdded()) {
                    stopProgress();
                    RegistrationCommand.Result result = ((RegistrationCommand.Result)command.getResult());
                    if(result.getErrors() != null && result.getErrors().isEmailExist()){
                        setEmailExistsError(getString(R.string.reg_err_email_already_exists));
                    }else{
                        // Kept in a field because putExtrasInConfirmationIntent reads it instead
                        // of receiving it as an argument.
                        useLibVerify = result.needUseLibVerify();
                        startConfirmationActivity();
                    }
                }
            }
        });
    }

    @Override
    protected void putExtrasInConfirmationIntent(Intent intent) {
        super.putExtrasInConfirmationIntent(intent);
        intent.putExtra("need_use_lib_verify", useLibVerify);
    }
}
