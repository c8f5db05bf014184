/*
 * Supplies the undo snackbar text for each kind of operation on mail. Each text is built from a
 * Context given at call time. Moving to a folder also receives the folder name to show.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;

import java.io.Serializable;

/**
 * Texts of the undo snackbar after an operation on mail; kept in dialog arguments, so it is
 * serializable.
 */
public interface UndoStringProvider extends Serializable {

    String getFlagMessage(Context context);

    String getUnflagMessage(Context context);

    String getReadMessage(Context context);

    String getUnreadMessage(Context context);

    String getSpamMessage(Context context);

    String getUnspamMessage(Context context);

    String getMoveToFolderMessage(Context context, String folderName);

    String getMoveToTrashMessage(Context context);

    String getArchiveMessage(Context context);

    String getDeletedMessages(Context context);
}
