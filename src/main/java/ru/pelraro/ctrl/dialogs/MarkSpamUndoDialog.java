/*
 * Complete dialog that marks the editor factory's items as spam and offers an undo. Its
 * SpamUndoAccessEvent carries the spam undo text, the spam sound and the optional extra undo
 * listener. In access, the event builds an editor, registers itself as complete and undo listener,
 * and calls spam. It keeps the returned Undoable for the undo-ready notification.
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
import ru.pelraro.sound.Sounds;

public class MarkSpamUndoDialog extends UndoableCompleteDialog {

    public static MoveCompleteDialog newInstance(EditorFactory editorFactory,
                                                 UndoStringProvider undoStringProvider,
                                                 UndoPreparedListener extraUndoListener) {
        MoveCompleteDialog f = new MarkSpamUndoDialog();
        f.setArguments(buildArguments(editorFactory, undoStringProvider, extraUndoListener));
        return f;
    }

    @Override
    protected void onPerformAction() {
        // The text comes from the undo string provider's spam message; the spam sound is added by
        // the event's constructor, whereas the unspam dialog passes no sound.
        onAccessEvent(new SpamUndoAccessEvent(this, getUndoStringProvider().getSpamMessage(getContext()), getUndoPreparedListener()));
    }

    private static class SpamUndoAccessEvent extends UndoableDialogAccessEvent<MarkSpamUndoDialog> {

        private static final long serialVersionUID = -3272148085021006818L;

        protected SpamUndoAccessEvent(MarkSpamUndoDialog dialogFragment, String message, UndoPreparedListener extraListener) {
            super(dialogFragment, message, Sounds.getSpamSound(), extraListener);
        }

        @Override
        Undoable getUndoableAction(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            // Returns the Undoable from spam(); UndoableDialogAccessEvent keeps it so that
            // onUndoPrepared can pass it to the fragment.
            return ((Editor) getFragmentOrThrow().getEditorFactory().edit(getDataManagerOrThrow())
                    .withCompleteListener(this)
                    .withAccessCallBack(callBackHolder))
                    .withUndoListener(new UndoPreparedCompositeListener(getUndoListeners()))
                    .spam();
        }
    }
}
