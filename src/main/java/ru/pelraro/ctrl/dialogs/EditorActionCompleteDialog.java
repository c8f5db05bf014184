package ru.pelraro.ctrl.dialogs;

/**
 * Operation dialog for an editor action that cannot be undone.
 */
public abstract class EditorActionCompleteDialog extends MoveCompleteDialog {
}
