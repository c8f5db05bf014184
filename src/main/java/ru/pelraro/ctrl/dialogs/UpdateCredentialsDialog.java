/*
 * Action menu that offers to sign in again, disconnect or cancel for one mailbox login and cannot
 * be cancelled. The arguments hold the actions, a title formatted with the login, and the login
 * itself. The login is copied into the result intent, so the receiver gets it together with the
 * chosen action.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.mailbox.content.MailboxProfile;

public class UpdateCredentialsDialog extends ActionMenuDialog {

    public static UpdateCredentialsDialog newInstance(Context context, MailboxProfile profile) {
        UpdateCredentialsDialog dialog = new UpdateCredentialsDialog();
        dialog.setArguments(buildArguments(context, profile));
        return dialog;
    }

    protected static Bundle buildArguments(Context context, MailboxProfile profile) {
        Bundle args = new Bundle();
        args.putSerializable("actions", UpdateCredentialsActions.values());
        // The title resource is formatted with the profile's login.
        args.putString("title_string", context.getString(R.string.update_credentials_dialog_title, profile.getLogin()));
        args.putSerializable("login", profile.getLogin());
        return args;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        // Neither a back press nor a touch outside closes the dialog, so it stays open until an
        // action is chosen.
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    @Override
    protected void fillResultIntent(Intent intent, int result) {
        super.fillResultIntent(intent, result);
        // Read with getString although it was stored with putSerializable; the stored value is a
        // String, so the lookup returns it.
        intent.putExtra("login", getArguments().getString("login"));
    }

    public enum UpdateCredentialsActions implements ActionMenuDialog.Action {

        SIGN_IN(R.string.sign_in, R.string.tag_sign_in),
        DISCONNECT(R.string.update_credentials_dialog_disconnect, R.string.tag_disconnect),
        CANCEL(R.string.cancel, R.string.tag_cancel);

        int resId;
        int tagResId;

        private UpdateCredentialsActions(int resId, int tagResId) {
            this.resId = resId;
            this.tagResId = tagResId;
        }

        @Override
        public String toString(Context context) {
            return context.getResources().getString(resId);
        }

        @Override
        public String getTag(Context context) {
            return context.getResources().getString(tagResId);
        }

        @Override
        public int getId() {
            // Ids are ordinals, so SIGN_IN is 0, DISCONNECT is 1 and CANCEL is 2; reordering the
            // constants changes the ids.
            return this.ordinal();
        }

        @Override
        public int getIconResId() {
            return 0;
        }
    }
}
