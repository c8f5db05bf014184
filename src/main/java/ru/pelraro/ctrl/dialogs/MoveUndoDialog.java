/*
 * Complete dialog that moves the editor factory's items to a destination folder and offers an
 * undo. The folder id is kept in the arguments; from it the dialog picks the undo text and an
 * optional sound, then sends a MoveAccessEvent. Unlike the base undoable event, MoveAccessEvent
 * delivers its result as soon as the move is started. access stores the event in the detachable
 * store, puts that store id into the result intent, and posts the detach and the RESULT_OK
 * delivery. The command-complete callbacks are left empty.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import ru.pelraro.fragments.mailbox.UndoStringProvider;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.UndoPreparedCompositeListener;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.mailbox.cmd.Undoable;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.sound.Sound;
import ru.pelraro.sound.Sounds;
import ru.pelraro.util.DetachableRegistry;

public class MoveUndoDialog extends UndoableCompleteDialog {

    public static MoveCompleteDialog newInstance(long destinationFolderId,
                                                 EditorFactory editorFactory,
                                                 UndoStringProvider undoStringProvider,
                                                 UndoPreparedListener undoListener) {
        MoveCompleteDialog f = new MoveUndoDialog();
        Bundle args = buildArguments(editorFactory, undoStringProvider, undoListener);
        // The folder id is kept in the fragment arguments, so getFolderId still works after the
        // fragment is recreated.
        args.putLong("folder_id", destinationFolderId);
        f.setArguments(args);
        return f;
    }

    protected long getFolderId() {
        return getArguments().getLong("folder_id");
    }

    @Override
    protected void onPerformAction() {
        onAccessEvent(new MoveAccessEvent(this, getMessage(getUndoStringProvider(), getDataManager(), getFolderId()), getSound(), getUndoPreparedListener()));
    }

    protected Sound getSound() {
        long folderId = getFolderId();
        // Ids 500002 and -1 get the remove sound and every other folder gets none; for example, a
        // move to folder 42 plays nothing.
        if (folderId == 500002L || folderId == -1) {
            return Sounds.getRemoveSound();
        } else {
            return null;
        }
    }

    protected String getMessage(UndoStringProvider undoStringProvider, DataManager dataManager, long folderId) {
        String message;
        // The id checks run in order: -1, 500009 and 500002 each pick a fixed text, and any other
        // id falls back to a text built from that folder's name.
        if (folderId == -1) {
            message = undoStringProvider.getDeletedMessages(getContext());
        } else if (folderId == 500009L) {
            message = undoStringProvider.getArchiveMessage(getContext());
        } else if (folderId == 500002L) {
            message = undoStringProvider.getMoveToTrashMessage(getContext());
        } else {
            String name = null;
            // The folder is looked up with a callback holder built from two nulls; if the lookup
            // returns null, the provider receives a null name.
            MailBoxFolder folder = dataManager.getFolder(new AccessCallBackHolder(null, null), folderId);
            if (folder != null) {
                name = folder.getName();
            }
            message = undoStringProvider.getMoveToFolderMessage(getContext(), name);
        }
        return message;
    }

    private static class MoveAccessEvent extends UndoableDialogAccessEvent<MoveUndoDialog> {

        private static final long serialVersionUID = 7710123174357416531L;

        protected MoveAccessEvent(MoveUndoDialog dialogFragment,
                                  String message,
                                  Sound sound, UndoPreparedListener extraUndoListener) {
            super(dialogFragment, message, sound, extraUndoListener);
        }

        @Override
        public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            super.access(callBackHolder);
            // This runs after super.access, so the Undoable is already held when the event is
            // stored; the integer store id goes into the result as a string.
            final int messageId = DetachableRegistry.getDetachableStore(getAppContextOrThrow()).store(this);
            final Intent data = getResultIntent();
            data.putExtra("extra_undo", String.valueOf(messageId));
            // The dialog is captured here for the posted runnable. new Handler() binds to the
            // calling thread's Looper, so access must be called on a thread that has one.
            final MoveUndoDialog dialog = getFragmentOrThrow();
            // The result is delivered after access() has returned
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Detaches first, then sends the result through the captured dialog.
                    MoveAccessEvent.this.onDetach();
                    dialog.sendResult(Activity.RESULT_OK, data);
                }
            });
        }

        @Override
        Undoable getUndoableAction(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            MoveUndoDialog dialog = getFragmentOrThrow();
            return ((Editor) dialog.getEditorFactory()
                    .edit(getDataManagerOrThrow())
                    .withAccessCallBack(callBackHolder))
                    .withCompleteListener(this)
                    .withUndoListener(new UndoPreparedCompositeListener(getUndoListeners()))
                    .move(dialog.getFolderId());
        }

        @Override
        protected Intent getResultIntent() {
            Intent data = new Intent();
            // Besides the editor factory, the result carries the destination folder and the first
            // selected id; with no ids, that extra is left out.
            data.putExtra("editor_factory", getFragmentOrThrow().getEditorFactory())
                    .putExtra("destination_folder_id", getFragmentOrThrow().getFolderId());

            String[] ids = getFragmentOrThrow().getEditorFactory().getIds();
            if (ids.length > 0) {
                data.putExtra("extra_msg_id_from_complete", ids[0]);
            }
            return data;
        }

        @Override
        public void onCommandComplete(Command command) {
        }

        @Override
        public boolean onCancelled() {
            // Returns true without dismissing the dialog, unlike the base version.
            return true;
        }

        @Override
        public void onComplete(@NonNull MoveUndoDialog dialog, Command command) {
        }
    }
}
