/*
 * Base class of the editors that change mailbox items and can be undone. A subclass builds its
 * command and calls submit, which checks access, makes an Undoable for the item class, and submits
 * the command. The listener it submits with fills the Undoable and reports to the caller's
 * complete listener.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.mailbox.cmd.Undoable;
import ru.pelraro.mailbox.cmd.UndoableImpl;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.UndoCompleteListener;

/**
 * An editor of mailbox items: each operation runs its access checks, then submits the command that
 * changes the items; the Undoable it returns can revert it once the command has ended.
 */
abstract class BaseEditor<T extends BaseEditor<T>> extends ActionBuilderImpl<T> implements Editor<T> {

    /**
     * Optional; once set, it is added to every Undoable this editor makes from then on.
     */
    private UndoPreparedListener mUndoListener;

    BaseEditor(Context context, CommonDataManager dataManager) {
        super(context, dataManager);
    }

    @Override
    public T withUndoListener(UndoPreparedListener listener) {
        mUndoListener = listener;
        return thisImpl();
    }

    /**
     * Submits the command for items of the given class; its undo data reaches the Undoable when it
     * ends well, and the access callback hears of authorization failures.
     */
    <V> Undoable submit(Command<?, ?> command, Class<V> cacheClass) throws AccessibilityException {
        // A failed check throws before anything is submitted, so no command runs and no Undoable
        // is returned.
        performChecks();
        UndoableImpl<V> undoable = new UndoableImpl<>(getContext(), cacheClass);
        if (mUndoListener != null) {
            undoable.addListener(mUndoListener);
        }
        getDataManager().submitRequest(command, new UndoCompleteListener(getAccessCallBackHolder(),
                getMailboxContext().getProfile(), getDataManager(), getCmdCompleteListener(), undoable, null),
                getSingleCommandCallback());
        return undoable;
    }
}
