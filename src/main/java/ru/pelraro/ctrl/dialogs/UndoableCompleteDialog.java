/*
 * Carries an undo string provider and an undo listener in the dialog's arguments next to the
 * editor factory, and relays the undo that a running operation prepares to the target fragment.
 * Both undo objects are serialized into the Bundle, so they survive recreation along with the
 * dialog. Once the undo has run, the dialog dismisses itself.
 */
package ru.pelraro.ctrl.dialogs;

import android.os.Bundle;

import ru.pelraro.fragments.mailbox.UndoStringProvider;
import ru.pelraro.mailbox.cmd.UndoCallback;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.mailbox.cmd.Undoable;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.sound.Sound;

/**
 * Operation dialog whose operation can be undone: the undo goes with the result to the target,
 * which offers it in a snackbar.
 */
public abstract class UndoableCompleteDialog extends MoveCompleteDialog implements UndoCallback {

    private static final String ARG_UNDO_PROVIDER = "undo_messages_provider";
    private static final String ARG_UNDO_LISTENER = "extra_undo_prepared_listener";

    /**
     * Extends the base arguments. Subclasses' newInstance methods call this and then add their own
     * keys.
     */
    protected static Bundle buildArguments(EditorFactory editorFactory, UndoStringProvider undoStringProvider,
                                           UndoPreparedListener undoListener) {
        Bundle args = buildArguments(editorFactory);
        args.putSerializable(ARG_UNDO_PROVIDER, undoStringProvider);
        args.putSerializable(ARG_UNDO_LISTENER, undoListener);
        return args;
    }

    protected UndoStringProvider getUndoStringProvider() {
        return (UndoStringProvider) getArguments().getSerializable(ARG_UNDO_PROVIDER);
    }

    protected UndoPreparedListener getUndoPreparedListener() {
        return (UndoPreparedListener) getArguments().getSerializable(ARG_UNDO_LISTENER);
    }

    /**
     * The undo is ready while this dialog still runs the operation: the target (the list) offers
     * it; the result with "extra_undo" follows.
     */
    @Override
    public void onUndoReady(Undoable undoable, String toastMessage, Sound undoSound) {
        // A target that is not an UndoCallback, or no target at all, gets nothing, and the
        // prepared undo is not offered.
        if (getTargetFragment() instanceof UndoCallback) {
            ((UndoCallback) getTargetFragment()).onUndoReady(undoable, toastMessage, undoSound);
        }
    }

    @Override
    public void onUndoDone() {
        // Allows state loss, so the dismissal still goes through when the undo ends after the
        // fragment's state was saved.
        dismissAllowingStateLoss();
    }
}
