/*
 * Shows the move-complete dialog for messages taken out of the trash. The destination folder is
 * read from the argument bundle instead of being fixed. The steps match the fixed-destination move
 * operation: check for a fragment manager, take the undo provider and listener from the arguments,
 * build the dialog, set its target and request code, and add it under its tag with a commit that
 * allows state loss. If there is no fragment manager, nothing happens.
 */
package ru.pelraro.mailbox.content.impl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import ru.pelraro.ctrl.dialogs.EntityAction;
import ru.pelraro.ctrl.dialogs.MoveCompleteDialog;
import ru.pelraro.ctrl.dialogs.DialogResultHandler;
import ru.pelraro.fragments.mailbox.UndoStringProvider;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "RemoveFromTrashOperation", logLevel = Level.D)
public class RemoveFromTrashOperation extends ImmediatelyMailboxContextOperationImpl {

	private static final Log LOG = Log.getLog(RemoveFromTrashOperation.class);

	public static final String TAG_MOVE_FROM_TRASH = "MoveFromTrash";
	public static final String TAG_MOVE_FROM_TRASH_COMPLETE = "MoveFromTrashComplete";

	private RemoveFromTrashOperation(Bundle params, RequestCode returnCode,
									 @Nullable TargetFragAndCode targetFragAndCode, @Nullable DialogResultHandler.ResultReceiver resultHandler, @Nullable FragmentManager fragmentManager) {
		super(params, returnCode, targetFragAndCode, resultHandler, fragmentManager);
	}

	@Override
	protected void submitInternal() {
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager != null) {
			// Bundle.getLong returns 0 when "folder_id" is absent, so 0 then reaches the dialog as
			// the destination.
			long destinationId = getArguments().getLong("folder_id");
			UndoStringProvider undoStringProvider = (UndoStringProvider) getArguments().getSerializable("undo_messages_provider");
			UndoPreparedListener undoPreparedListener = (UndoPreparedListener) getArguments().getSerializable("extra_undo_prepared_listener");
			MoveCompleteDialog moveCompleteDialog = getDialogFactory().createMoveCompleteDialog(destinationId, getEditorFactory(),
					undoStringProvider, undoPreparedListener);
			// REMOVE_FROM_TRASH yields a request code separate from plain REMOVE, so the target
			// can handle the two results differently.
			moveCompleteDialog.setTarget(getTarget(), EntityAction.REMOVE_FROM_TRASH.getCode(getEntity()));
			fragmentManager.beginTransaction().add(moveCompleteDialog, TAG_MOVE_FROM_TRASH_COMPLETE).commitAllowingStateLoss();
		}
	}

	public static class Builder extends ImmediatelyMailboxContextOperationImpl.Builder<RemoveFromTrashOperation> {

		public Builder() {
			// The builder presets folder id -1. The dialog still gets whatever "folder_id" the
			// arguments hold when submitInternal runs.
			setFolderId(-1L);
		}

		@Override
		protected RemoveFromTrashOperation createInstance(Bundle params, RequestCode returnCode,
														  TargetFragAndCode targetFragAndCode, DialogResultHandler.ResultReceiver resultHandler, FragmentManager fragmentManager) {
			return new RemoveFromTrashOperation(params, returnCode, targetFragAndCode, resultHandler, fragmentManager);
		}
	}

}
