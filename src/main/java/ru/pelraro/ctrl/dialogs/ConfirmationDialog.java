/*
 * Shows a confirmation with a title, an optional message and two buttons, all taken from arguments
 * that ArgumentsBuilder fills. The positive button goes through submit, which sends RESULT_OK with
 * the editor factory from the arguments and the state of the optional "do not ask again" box.
 * submit then calls submitInternal for subclasses that carry out the action themselves. The
 * negative button sends RESULT_CANCELED with an empty intent. Subclasses change the text via
 * getMessage and turn the box on via isOptionEnabled.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.CheckBox;

import com.my.mail.R;

import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.uikit.dialog.MailAlertDialog;

/**
 * Asks the user to confirm an action; the answer goes back as RESULT_OK or RESULT_CANCELED, and a
 * confirmed dialog then runs {@link #submitInternal()}.
 */
public class ConfirmationDialog extends DialogResultHandler {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE_RES = "message_res";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_EDITOR_FACTORY = "editor_factory";
    /**
     * Result key whose value is true only when the option box was shown and ticked.
     */
    public static final String EXTRA_OPTION_CHECKED = "option_checked";

    /**
     * Stays null unless isOptionEnabled returned true when the dialog was built.
     */
    private CheckBox mOption;

    public static ConfirmationDialog newInstance(int titleRes, int messageRes, int positiveRes, int negativeRes) {
        ConfirmationDialog dialog = new ConfirmationDialog();
        dialog.setArguments(argumentsBuilder().setTitle(titleRes).setMessage(messageRes)
                .setPositive(positiveRes).setNegative(negativeRes).build());
        return dialog;
    }

    /**
     * Subclasses start from this builder and add their own keys to the built bundle, as
     * MarkAllAsReadDialog does.
     */
    protected static ArgumentsBuilder argumentsBuilder() {
        return new ArgumentsBuilder();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MailAlertDialog.Builder builder = new MailAlertDialog.Builder(getActivity());
        // getInt gives 0 when no title was set; newInstance always sets one.
        builder.setTitle(getArguments().getInt(ARG_TITLE));
        builder.setMessage(getMessage());
        if (isOptionEnabled()) {
            mOption = new CheckBox(getActivity());
            mOption.setText(R.string.confirmation_do_not_ask_again);
            builder.setView(mOption);
        }
        // The default applies only when the key is missing; setPositive(0) still stores 0, and 0
        // is what gets used.
        builder.setPositiveButton(getArguments().getInt(ARG_POSITIVE, R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submit();
            }
        });
        builder.setNegativeButton(getArguments().getInt(ARG_NEGATIVE, R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendResult(Activity.RESULT_CANCELED, new Intent());
            }
        });
        return builder.create();
    }

    private void submit() {
        Intent data = new Intent();
        // The factory goes back under the same key it was stored under, and is null when none was
        // set.
        data.putExtra(ARG_EDITOR_FACTORY, getEditorFactory());
        data.putExtra(EXTRA_OPTION_CHECKED, mOption != null && mOption.isChecked());
        // The result is sent before submitInternal runs, so the receiver learns of the
        // confirmation before a subclass starts its action.
        sendResult(Activity.RESULT_OK, data);
        submitInternal();
    }

    protected String getMessage() {
        int messageRes = getArguments().getInt(ARG_MESSAGE_RES);
        // 0 means no message was set, so null is returned instead of resolving resource 0.
        return messageRes == 0 ? null : getString(messageRes);
    }

    /**
     * Whether the dialog offers "do not ask again"; its state travels in the result.
     */
    public boolean isOptionEnabled() {
        return false;
    }

    /**
     * Runs the confirmed action; the plain dialog only reports the answer.
     */
    protected void submitInternal() {
    }

    protected EditorFactory getEditorFactory() {
        return (EditorFactory) getArguments().getSerializable(ARG_EDITOR_FACTORY);
    }

    /**
     * The kind of items the confirmed action is for.
     */
    protected EntityAction.Entity getRequestCodeParam() {
        EditorFactory factory = getEditorFactory();
        // Without a factory, the items are taken to be single messages. For example,
        // EntityAction.REMOVE.getCode on this default gives REMOVE_MESSAGE.
        return factory == null ? EntityAction.Entity.MESSAGE : factory.getEntity();
    }

    public static class ArgumentsBuilder {
        private final Bundle mArgs = new Bundle();

        public ArgumentsBuilder setTitle(int titleRes) {
            mArgs.putInt(ARG_TITLE, titleRes);
            return this;
        }

        public ArgumentsBuilder setMessage(int messageRes) {
            mArgs.putInt(ARG_MESSAGE_RES, messageRes);
            return this;
        }

        public ArgumentsBuilder setPositive(int positiveRes) {
            mArgs.putInt(ARG_POSITIVE, positiveRes);
            return this;
        }

        public ArgumentsBuilder setNegative(int negativeRes) {
            mArgs.putInt(ARG_NEGATIVE, negativeRes);
            return this;
        }

        public ArgumentsBuilder setEditorFactory(EditorFactory factory) {
            mArgs.putSerializable(ARG_EDITOR_FACTORY, factory);
            return this;
        }

        /**
         * Returns the builder's own bundle, not a copy, so later builder calls would still change
         * it.
         */
        public Bundle build() {
            return mArgs;
        }
    }
}
