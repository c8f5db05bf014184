/*
 * Applies a MarkOperation to the items of its editor factory behind a progress dialog. newInstance
 * stores the factory and the operation. On creation, onPerformAction sends a MarkAccessEvent with
 * an undo text chosen by the operation and counted by the item ids. The event builds an editor
 * from the data manager, wires the access callback, completion and undo listeners, and runs mark.
 */
package ru.pelraro.ctrl.dialogs;

import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.cmd.UndoPreparedCompositeListener;
import ru.pelraro.mailbox.cmd.Undoable;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.EditorFactory;

/**
 * Puts a mark on the items, meta-threads included, once the user has confirmed it.
 */
public class MarkWithMetaThreadsCompleteDialog extends UndoableCompleteDialog {

    private static final String ARG_OPERATION = "extra_operation";

    /**
     * Package-private, so only classes of this package create it.
     */
    static MoveCompleteDialog newInstance(EditorFactory editorFactory, MarkOperation operation) {
        MoveCompleteDialog f = new MarkWithMetaThreadsCompleteDialog();
        android.os.Bundle args = buildArguments(editorFactory);
        args.putSerializable(ARG_OPERATION, operation);
        f.setArguments(args);
        return f;
    }

    private MarkOperation getOperation() {
        return (MarkOperation) getArguments().getSerializable(ARG_OPERATION);
    }

    @Override
    protected void onPerformAction() {
        onAccessEvent(new MarkAccessEvent(this, getUndoMessage()));
    }

    private String getUndoMessage() {
        // The number of item ids, used only to choose the plural form.
        int count = getEditorFactory().getIds().length;
        int plural;
        switch (getOperation()) {
            case UNREAD_SET:
                plural = com.my.mail.R.plurals.undoMessageUnread;
                break;
            case UNREAD_UNSET:
                plural = com.my.mail.R.plurals.undoMessageRead;
                break;
            case FLAG_SET:
                plural = com.my.mail.R.plurals.undoMessageFlag;
                break;
            // Any operation other than the three named ones lands here and gets the unflag text.
            default:
                plural = com.my.mail.R.plurals.undoMessageUnflag;
                break;
        }
        // Only the form is picked by count; no format arguments are given.
        return getResources().getQuantityString(plural, count);
    }

    private static class MarkAccessEvent extends UndoableDialogAccessEvent<MarkWithMetaThreadsCompleteDialog> {

        private static final long serialVersionUID = 5316052291207785011L;

        MarkAccessEvent(MarkWithMetaThreadsCompleteDialog dialog, String message) {
            super(dialog, message, null);
        }

        @Override
        Undoable getUndoableAction(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            MarkWithMetaThreadsCompleteDialog dialog = getFragmentOrThrow();
            // The result of withAccessCallBack is cast back to Editor so the listener calls can be
            // chained. The event itself listens for completion, and the inherited undo listeners
            // are combined into one before mark runs.
            return ((Editor) dialog.getEditorFactory()
                    .edit(getDataManagerOrThrow())
                    .withAccessCallBack(callBackHolder))
                    .withCompleteListener(this)
                    .withUndoListener(new UndoPreparedCompositeListener(getUndoListeners()))
                    .mark(dialog.getOperation());
        }
    }
}
