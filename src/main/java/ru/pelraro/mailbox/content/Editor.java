/*
 * Declares the fluent editor used to change selected mails or threads. Configuration methods
 * return T, the concrete editor type, so they can be chained before the terminal operation. Each
 * operation checks access and may throw AccessibilityException, and all but unsubscribe return an
 * Undoable.
 */
package ru.pelraro.mailbox.content;

import ru.pelraro.mailbox.cmd.CommandCompleteCallback;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.mailbox.cmd.Undoable;

/**
 * Changes a chosen set of mails or threads after the access checks pass; each change can be
 * undone.
 */
public interface Editor<T extends Editor<?>> extends ActionBuilder<T> {

    /**
     * Narrowed from ActionBuilder to return T, so chaining keeps the concrete editor type.
     */
    @Override
    T withCompleteListener(CommandCompleteCallback listener);

    T withUndoListener(UndoPreparedListener listener);

    Undoable mark(MarkOperation operation) throws AccessibilityException;

    Undoable move(long destinationFolderId) throws AccessibilityException;

    /**
     * Deletes for good; only allowed from the trash.
     */
    Undoable remove() throws AccessibilityException;

    Undoable spam() throws AccessibilityException;

    /**
     * Moves back to the inbox; only allowed from the spam folder.
     */
    Undoable unspam() throws AccessibilityException;

    /**
     * Returns the editor itself instead of an Undoable, so this operation gives the caller no undo
     * handle.
     */
    T unsubscribe() throws AccessibilityException;
}
