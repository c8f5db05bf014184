/*
 * Keeps one pending undo; setting another flushes the previous one first.
 */
package ru.pelraro.mailbox.cmd;

public class UndoCommandHolder {
    private Undoable undoable;

    public void setUndoable(Undoable undoable) {
        if (this.undoable != null) {
            this.undoable.flush();
            this.undoable = null;
        }
        this.undoable = undoable;
    }
}
