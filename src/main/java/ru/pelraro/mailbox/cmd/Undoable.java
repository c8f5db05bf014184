/*
 * An action with prepared listeners that is either undone or flushed.
 */
package ru.pelraro.mailbox.cmd;

public interface Undoable extends ListenerHolder<UndoPreparedListener> {

    void undo();

    void flush();
}
