/*
 * Factory that passes every move-complete request to WaitForActionCompleteDialog.newInstance,
 * forwarding the folder id, editor factory, undo string provider and listener unchanged.
 */
package ru.pelraro.ctrl.dialogs;

import ru.pelraro.fragments.mailbox.UndoStringProvider;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.mailbox.content.EditorFactory;

public class WaitForActionDialogComplereFactory implements MoveCompleteDialogAbstractFactory {

    private static final long serialVersionUID = -8865714712434190084L;

    @Override
    public MoveCompleteDialog createMoveCompleteDialog(long folderId,
            EditorFactory factory,
            UndoStringProvider undoStringProvider,
            UndoPreparedListener undoListener) {
        return WaitForActionCompleteDialog.newInstance(folderId, factory, undoStringProvider, undoListener);
    }
}
