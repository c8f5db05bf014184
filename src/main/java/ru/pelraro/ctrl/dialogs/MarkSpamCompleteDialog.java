/*
 * Complete dialog that marks the editor factory's items as spam, with no undo step.
 * onPerformAction sends a SpamAccessEvent, which gets an editor and calls spam. When the command
 * completes, the event plays the spam sound, dismisses the dialog, detaches itself and sends
 * RESULT_OK with the editor factory to the target. Cancelling the access only dismisses the
 * dialog.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DialogFragmentAccessEvent;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.sound.SoundService;
import ru.pelraro.sound.Sounds;

public class MarkSpamCompleteDialog extends EditorActionCompleteDialog {

    static MoveCompleteDialog newInstance(EditorFactory editorFactory) {
        MoveCompleteDialog f = new MarkSpamCompleteDialog();
        f.setArguments(buildArguments(editorFactory));
        return f;
    }

    @Override
    protected void onPerformAction() {
        onAccessEvent(new SpamAccessEvent(this));
    }

    private void playSpamSound() {
        SoundService.from(getContext()).play(Sounds.getSpamSound());
    }

    private static class SpamAccessEvent extends DialogFragmentAccessEvent<MarkSpamCompleteDialog> {

        private static final long serialVersionUID = 5286813588533230142L;

        SpamAccessEvent(MarkSpamCompleteDialog fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            // This event is registered as the editor's complete listener, and the callback holder
            // is attached before spam() is called.
            EditorFactory factory = getFragmentOrThrow().getEditorFactory();
            ((Editor) factory.edit(getDataManagerOrThrow())
                    .withCompleteListener(this)
                    .withAccessCallBack(callBackHolder))
                    .spam();
        }

        @Override
        public boolean onCancelled() {
            DialogFragment fragment = getFragment();
            if (fragment != null) {
                fragment.dismissAllowingStateLoss();
            }
            // Returns true after dismissing, and also when the dialog is already gone.
            return true;
        }

        protected Intent getResultIntent() {
            Intent data = new Intent();
            data.putExtra("editor_factory", getFragmentOrThrow().getEditorFactory());
            return data;
        }

        @Override
        public void onComplete(@NonNull MarkSpamCompleteDialog dialog, Command command) {
            dialog.playSpamSound();
            // getResultIntent reads the editor factory through getFragmentOrThrow, so it is built
            // first, before the dialog is dismissed and the event detaches; the result itself is
            // sent through the dialog parameter.
            Intent data = getResultIntent();
            dialog.dismissAllowingStateLoss();

            onDetach();

            dialog.sendResult(Activity.RESULT_OK, data);
        }
    }
}
