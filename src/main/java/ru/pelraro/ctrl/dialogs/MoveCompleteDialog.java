/*
 * Base for progress dialogs that run an operation on the items named by a serialized
 * EditorFactory. onCreate makes the dialog non-cancelable and calls onPerformAction only on a
 * fresh creation. The dialog shows an indeterminate spinner with a wait message until a subclass
 * dismisses it.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.my.mail.R;

import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Progress dialog that performs an operation on the items of its editor factory as soon as it is
 * created, and reports to its target when the operation is done.
 */
public abstract class MoveCompleteDialog extends AbstractAccessDialogFragment {

    /**
     * Subclasses build their arguments with buildArguments, so getEditorFactory finds the factory
     * under this key.
     */
    protected static final String ARG_EDITOR_FACTORY = "editor_factory";

    protected static Bundle buildArguments(EditorFactory editorFactory) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_EDITOR_FACTORY, editorFactory);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user can't close it with back or an outside tap, so the end of the operation has to
        // close it.
        setCancelable(false);
        // After recreation the running operation comes back with the restored events.
        if (savedInstanceState == null) {
            onPerformAction();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.progress_please_wait));
        return dialog;
    }

    protected abstract void onPerformAction();

    public EditorFactory getEditorFactory() {
        return (EditorFactory) getArguments().getSerializable(ARG_EDITOR_FACTORY);
    }

    protected CommonDataManager getDataManager() {
        // Uses the application context. getActivity must not be null, so call this only while the
        // fragment is attached.
        return CommonDataManager.from(getActivity().getApplicationContext());
    }
}
