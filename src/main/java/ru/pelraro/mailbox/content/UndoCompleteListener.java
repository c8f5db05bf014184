/*
 * Finishes an authorized command's completion handling with an undo step. An OK status carrying an
 * UndoHolder hands that holder to the undoable when it is an UndoableImpl, and any other result
 * cancels the optional cancelable. The base completion handling then runs for every result.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCompleteCallback;
import ru.pelraro.mailbox.cmd.Undoable;
import ru.pelraro.mailbox.cmd.UndoableImpl;
import ru.pelraro.mailbox.cmd.Cancelable;
import ru.pelraro.mailbox.cmd.database.UndoHolder;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.DefaultDataManagerImpl;

public class UndoCompleteListener extends DefaultDataManagerImpl.OnAuthCommandCompletedWithListener {

    private final Undoable mUndoable;
    /**
     * May be null. A non-OK result then skips the cancel and goes straight to the base handling.
     */
    private final Cancelable mCancelable;

    public UndoCompleteListener(AccessCallBackHolder callBack, MailboxProfile profile, CommonDataManager dataManager,
                                CommandCompleteCallback onCompleteListener, Undoable undoable, @Nullable Cancelable cancelable) {
        super(callBack, profile, dataManager, onCompleteListener);
        mUndoable = undoable;
        mCancelable = cancelable;
    }

    @Override
    public void onCommandComplete(Command command) {
        final Object result = command.getResult();
        // Only an OK status carries undo data; any other result, including null, takes the cancel
        // branch. The undo data goes to undoables that can hold it (UndoableImpl).
        if (result instanceof CommandStatus.OK) {
            Object data = ((CommandStatus.OK) result).getData();
            if (mUndoable instanceof UndoableImpl && data instanceof UndoHolder) {
                ((UndoableImpl) mUndoable).setUndoHolder((UndoHolder) data);
            }
        } else if (null != mCancelable) {
            mCancelable.cancel();
        }
        // Called last, so the undo holder is already set, or the cancel already made, by the time
        // the base class handles the command.
        super.onCommandComplete(command);
    }
}
