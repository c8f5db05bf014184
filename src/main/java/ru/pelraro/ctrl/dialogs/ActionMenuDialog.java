/*
 * Shows the actions passed as the serialized "actions" array as a plain item list and reports the
 * tapped one. The chosen Action object goes into the result under EXTRA_ACTION and its id under
 * EXTRA_ACTION_ID. DialogResultHandler.sendResult then delivers the result with RESULT_OK.
 * Subclasses can put more into the result by overriding fillResultIntent.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.io.Serializable;

import ru.pelraro.uikit.dialog.MailAlertDialog;

/**
 * A list of actions ("actions" argument, "title_string" as title); the chosen one goes back in
 * the result as "extra_item_click_action".
 */
public class ActionMenuDialog extends DialogResultHandler {

    public static final String EXTRA_ACTION = "extra_item_click_action";
    public static final String EXTRA_ACTION_ID = "extra_action_id";

    /**
     * One entry of the menu.
     */
    public interface Action extends Serializable {
        String toString(Context context);

        String getTag(Context context);

        int getId();

        int getIconResId();
    }

    protected Action[] getActions() {
        // A missing "actions" argument gives an empty array and so an empty menu. Each element
        // must be an Action, or the cast below throws ClassCastException.
        Object[] stored = (Object[]) getArguments().getSerializable("actions");
        Action[] actions = new Action[stored == null ? 0 : stored.length];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = (Action) stored[i];
        }
        return actions;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Action[] actions = getActions();
        String[] labels = new String[actions.length];
        for (int i = 0; i < actions.length; i++) {
            // Labels are built once, at creation. Label i and actions[i] share the index the click
            // listener receives as which.
            labels[i] = actions[i].toString(getActivity());
        }
        MailAlertDialog.Builder builder = new MailAlertDialog.Builder(getActivity());
        String title = getArguments().getString("title_string");
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // Action extends Serializable, so the object itself can travel in the intent.
                intent.putExtra(EXTRA_ACTION, actions[which]);
                fillResultIntent(intent, actions[which].getId());
                sendResult(Activity.RESULT_OK, intent);
            }
        });
        return builder.create();
    }

    /**
     * @param result id of the chosen action
     */
    protected void fillResultIntent(Intent intent, int result) {
        intent.putExtra(EXTRA_ACTION_ID, result);
    }
}
