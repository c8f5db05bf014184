/*
 * Receives notice when an undo can be offered and when it finishes.
 */
package ru.pelraro.mailbox.cmd;

import ru.pelraro.sound.Sound;

public interface UndoCallback {
    void onUndoReady(Undoable undoable, String toastMessage, Sound undoSound);

    void onUndoDone();
}
