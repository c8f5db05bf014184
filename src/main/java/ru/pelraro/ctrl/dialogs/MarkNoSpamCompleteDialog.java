/*
 * Complete dialog that clears the spam mark on the items selected by the stored editor factory and
 * offers an undo. onPerformAction builds an UnspamAccessEvent with the unspam undo text and the
 * optional extra undo listener and hands it to onAccessEvent. In access, the event gets an editor
 * over the data manager from the editor factory and calls unspam on it. The Undoable that unspam
 * returns is kept for the undo-ready notification.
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
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MarkNoSpamCompleteDialog", logLevel = Level.D)
public class MarkNoSpamCompleteDialog extends UndoableCompleteDialog {

    private static final Log LOG = Log.getLog(MarkNoSpamCompleteDialog.class);

    /**
     * Returned as MoveCompleteDialog, the same type the other complete-dialog factories return;
     * the arguments come from the inherited buildArguments.
     */
    public static MoveCompleteDialog newInstance(EditorFactory editorFactory,
                                                 UndoStringProvider undoStringProvider,
                                                 UndoPreparedListener extraUndoListener) {
        MoveCompleteDialog f = new MarkNoSpamCompleteDialog();
        f.setArguments(buildArguments(editorFactory, undoStringProvider, extraUndoListener));
        return f;
    }

    @Override
    protected void onPerformAction() {
        onAccessEvent(new UnspamAccessEvent(this, getUndoStringProvider().getUnspamMessage(getContext()), getUndoPreparedListener()));
    }

    private static class UnspamAccessEvent extends UndoableDialogAccessEvent<MarkNoSpamCompleteDialog> {
        private static final long serialVersionUID = 79420433756377028L;

        protected UnspamAccessEvent(MarkNoSpamCompleteDialog dialogFragment, String message, UndoPreparedListener extraListener) {
            super(dialogFragment, message, extraListener);
        }

        @Override
        Undoable getUndoableAction(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            // The editor gets this event as its complete listener and a composite undo listener
            // over getUndoListeners(): this event, plus the extra listener when one was given.
            EditorFactory factory = getFragmentOrThrow().getEditorFactory();
            return ((Editor) factory.edit(getDataManagerOrThrow())
                    .withAccessCallBack(callBackHolder))
                    .withCompleteListener(this)
                    .withUndoListener(new UndoPreparedCompositeListener(getUndoListeners()))
                    .unspam();
        }
    }
}
