/*
 * Confirmation dialog for marking items as spam, showing a message supplied by the caller. On
 * submit it opens MarkSpamCompleteDialog, which performs the spam action and reports to this
 * dialog's target fragment.
 */
package ru.pelraro.ctrl.dialogs;

import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MarkSpamAddressbookDialog", logLevel = Level.D)
public class MarkSpamAddressbookDialog extends ConfirmationDialog {

    private static final Log LOG = Log.getLog(MarkSpamAddressbookDialog.class);

    public static MarkSpamAddressbookDialog newInstance(String message, EditorFactory editorFactory) {
        MarkSpamAddressbookDialog f = new MarkSpamAddressbookDialog();
        f.setArguments(buildArguments(R.string.mapp_mark_spam_dialog_title, message, editorFactory));
        return f;
    }

    /**
     * The message is stored under "message" next to the builder's title and editor factory, and
     * getMessage reads it back from the same key.
     */
    protected static Bundle buildArguments(int titleResId, String message, EditorFactory factory) {
        Bundle args = argumentsBuilder().setTitle(titleResId).setEditorFactory(factory).build();
        args.putString("message", message);
        return args;
    }

    @Override
    protected String getMessage() {
        return getArguments().getString("message");
    }

    @Override
    public boolean isOptionEnabled() {
        return false;
    }

    @Override
    protected void submitInternal() {
        LOG.d("submitInternal()");

        MoveCompleteDialog completeDialog = MarkSpamCompleteDialog.newInstance(getEditorFactory());
        // The result goes to this dialog's own target fragment, with a request code computed by
        // EntityAction.SPAM from this dialog's request code parameter.
        completeDialog.setTarget(getTargetFragment(), EntityAction.SPAM.getCode(getRequestCodeParam()));
        // commitAllowingStateLoss lets the transaction run even after the activity has saved its
        // state, in which case the added dialog may be lost on restore.
        getFragmentManager().beginTransaction().add(completeDialog, "MarkSpamComplete").commitAllowingStateLoss();
    }
}
