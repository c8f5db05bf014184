/*
 * Wraps FolderSelectionDialog.newInstance in a static method. The private constructor keeps the
 * class from being instantiated.
 */
package ru.pelraro.fragments.mailbox;

import ru.pelraro.ctrl.dialogs.FolderSelectionDialog;

/**
 * Builds the folder picker of the filter screens.
 */
public class FolderDialogFactory {

    private FolderDialogFactory() {
    }

    /**
     * @param selectedFolderId folder shown as the current choice
     */
    public static FolderSelectionDialog createDialog(String accountName, int titleRes, long selectedFolderId) {
        return FolderSelectionDialog.newInstance(accountName, titleRes, selectedFolderId);
    }
}
