/*
 * Shows the move-complete dialog, with undo support, after messages are moved to a fixed
 * destination. The builder presets folder id 500002, and the dialog is created with that same id.
 * submitInternal reads the undo text provider and the undo listener from the operation's argument
 * bundle. It then adds the dialog to the fragment manager under its tag.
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

public class MoveTrashOperation extends ImmediatelyMailboxContextOperationImpl {

	public static final String TAG_MOVE_TRASH = "MoveTrash";
	public static final String TAG_MOVE_TRASH_COMPLETE = "MoveTrashComplete";

	private MoveTrashOperation(Bundle params, RequestCode returnCode,
							   @Nullable TargetFragAndCode targetFragAndCode, @Nullable DialogResultHandler.ResultReceiver resultHandler, @Nullable FragmentManager fragmentManager) {
		super(params, returnCode, targetFragAndCode, resultHandler, fragmentManager);
	}

	@Override
	protected void submitInternal() {
		FragmentManager fragmentManager = getFragmentManager();
		// Without a fragment manager nothing is shown and the call returns quietly.
		if (fragmentManager != null) {
			// Both values are stored as Serializable. A missing key gives null, and a value of
			// another type throws ClassCastException at the cast.
			UndoStringProvider undoStringProvider = (UndoStringProvider) getArguments().getSerializable("undo_messages_provider");
			UndoPreparedListener undoPreparedListener = (UndoPreparedListener) getArguments().getSerializable("extra_undo_prepared_listener");
			MoveCompleteDialog moveCompleteDialog = getDialogFactory().createMoveCompleteDialog(500002L, getEditorFactory(),
					undoStringProvider, undoPreparedListener);
			// The request code comes from EntityAction.REMOVE for this entity, so the target
			// fragment can tell this result apart from other actions.
			moveCompleteDialog.setTarget(getTarget(), EntityAction.REMOVE.getCode(getEntity()));
			// commitAllowingStateLoss lets the dialog be added even after the host has saved its
			// state. The cost is that the addition may be lost if that saved state is later
			// restored.
			fragmentManager.beginTransaction().add(moveCompleteDialog, TAG_MOVE_TRASH_COMPLETE).commitAllowingStateLoss();
		}
	}

	public static class Builder extends ImmediatelyMailboxContextOperationImpl.Builder<MoveTrashOperation> {

		public Builder() {
			setFolderId(500002L);
		}

		@Override
		protected MoveTrashOperation createInstance(Bundle params, RequestCode returnCode,
													TargetFragAndCode targetFragAndCode, DialogResultHandler.ResultReceiver resultHandler, FragmentManager fragmentManager) {
			return new MoveTrashOperation(params, returnCode, targetFragAndCode, resultHandler, fragmentManager);
		}
	}

}
