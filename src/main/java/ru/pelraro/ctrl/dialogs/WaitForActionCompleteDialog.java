/*
 * Builds a move dialog that hands the move to an editor, with the dialog's access event serving as
 * both the completion listener and the source of the undo listeners. newInstance packs the
 * destination folder into the arguments beside the editor factory and the undo objects.
 * onPerformAction turns those arguments into a WaitMoveAccessEvent, and the event's
 * getUndoableAction later builds the editor chain and starts the move.
 */
package ru.pelraro.ctrl.dialogs;

import ru.pelraro.fragments.mailbox.UndoStringProvider;
import ru.pelraro.mailbox.cmd.UndoPreparedCompositeListener;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.mailbox.cmd.Undoable;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.EditorFactory;

/**
 * Move dialog that stays until the move has completed and only then reports, with the undo.
 */
public class WaitForActionCompleteDialog extends MoveUndoDialog {

    public static MoveCompleteDialog newInstance(long destinationFolderId, EditorFactory editorFactory,
                                                 UndoStringProvider undoStringProvider, UndoPreparedListener undoListener) {
        MoveCompleteDialog f = new WaitForActionCompleteDialog();
        android.os.Bundle args = buildArguments(editorFactory, undoStringProvider, undoListener);
        args.putLong("folder_id", destinationFolderId);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void onPerformAction() {
        // The message is computed now, from the undo string provider, the data manager and the
        // folder, and travels inside the event.
        onAccessEvent(new WaitMoveAccessEvent(this, getMessage(getUndoStringProvider(), getDataManager(), getFolderId()),
                getUndoPreparedListener()));
    }

    private static class WaitMoveAccessEvent extends UndoableDialogAccessEvent<WaitForActionCompleteDialog> {

        /**
         * Fixed so that a serialized event still reads back into this class.
         */
        private static final long serialVersionUID = 1873550618806366414L;

        WaitMoveAccessEvent(WaitForActionCompleteDialog dialog, String message, UndoPreparedListener extraListener) {
            super(dialog, message, dialog.getSound(), extraListener);
        }

        @Override
        Undoable getUndoableAction(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            WaitForActionCompleteDialog dialog = getFragmentOrThrow();
            // Passing this event as the complete listener lets it learn when the move is done. The
            // composite listener fans the prepared undo out to every listener that
            // getUndoListeners returns.
            return ((Editor) dialog.getEditorFactory()
                    .edit(getDataManagerOrThrow())
                    .withAccessCallBack(callBackHolder))
                    .withCompleteListener(this)
                    .withUndoListener(new UndoPreparedCompositeListener(getUndoListeners()))
                    .move(dialog.getFolderId());
        }
    }
}
