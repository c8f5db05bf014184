/*
 * Lets a caller choose how the move dialog is built without knowing its class. Because a factory
 * is Serializable, it can travel in a bundle and later build a dialog from a folder id, the editor
 * factory, an undo text provider and an undo listener.
 */
package ru.pelraro.ctrl.dialogs;

import java.io.Serializable;

import ru.pelraro.fragments.mailbox.UndoStringProvider;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.mailbox.content.EditorFactory;

/**
 * Makes the dialog that moves the given items to a folder; kept in operation arguments.
 */
public interface MoveCompleteDialogAbstractFactory extends Serializable {

    MoveCompleteDialog createMoveCompleteDialog(long folderId, EditorFactory factory,
            UndoStringProvider undoStringProvider, UndoPreparedListener undoListener);
}
