/*
 * Supplies the base screen's account chooser as a dialog listing account names. The accounts
 * travel in the dialog's arguments, and the choice or a cancel goes to the host activity, which
 * must implement AccountChooserListener or the cast fails.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The sign-in screen other apps start (actions ru.pelraro.auth.sdk.OAUTH_LOGIN and _V1); with
 * several suitable accounts the user picks one in a dialog.
 */
public class SdkAuthActivity extends BaseSdkAuthActivity {

    @NonNull
    @Override
    protected DialogFragment createAccountChooser(List<Account> accounts) {
        // Called with the suitable accounts; @NonNull means a dialog is always returned.
        return AccountChooserDialog.newInstance(accounts);
    }

    public static class AccountChooserDialog extends DialogFragment {

        private static final String ARG_ACCOUNTS = "accounts";

        static AccountChooserDialog newInstance(List<Account> accounts) {
            Bundle arguments = new Bundle();
            // Copied into an ArrayList because the bundle stores parcelable lists only in that
            // form; kept in arguments, the list survives a recreated dialog.
            arguments.putParcelableArrayList(ARG_ACCOUNTS, new ArrayList<>(accounts));
            AccountChooserDialog dialog = new AccountChooserDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Read back in the same order, so the index of a name is the index of its account.
            final List<Account> accounts = getArguments().getParcelableArrayList(ARG_ACCOUNTS);
            String[] names = new String[accounts.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = accounts.get(i).name;
            }
            // A plain list with no buttons: tapping a name is the choice.
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.choose_account)
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((AccountChooserListener) getActivity()).onAccountChosen(accounts.get(which));
                        }
                    })
                    .create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            ((AccountChooserListener) getActivity()).onAccountChooserCancelled();
        }
    }
}
