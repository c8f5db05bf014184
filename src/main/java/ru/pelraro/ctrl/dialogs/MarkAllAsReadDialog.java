/*
 * Confirms marking a folder's unread mail as read. create sets the title and buttons through the
 * builder and adds the folder id, plate id and unread count. The count picks the plural message.
 * Every result, confirmed or cancelled, is sent with the folder and plate ids added.
 */
package ru.pelraro.ctrl.dialogs;

import android.content.Intent;
import android.os.Bundle;

import com.my.mail.R;

/**
 * Asks whether every unread mail of a folder should be marked read (offered by a plate); the host
 * screen does the marking when it gets RESULT_OK with "folder_id".
 */
public class MarkAllAsReadDialog extends ConfirmationDialog {

    private static final String ARG_FOLDER_ID = "folder_id";
    private static final String ARG_PLATE_ID = "plate_id";
    private static final String ARG_UNREAD_COUNT = "unread_count";

    public static MarkAllAsReadDialog create(long folderId, String plateId, int unreadCount) {
        MarkAllAsReadDialog dialog = new MarkAllAsReadDialog();
        Bundle args = argumentsBuilder().setTitle(R.string.mark_all_as_read_title)
                .setPositive(R.string.mark_all_as_read_confirm).setNegative(R.string.cancel).build();
        args.putLong(ARG_FOLDER_ID, folderId);
        args.putString(ARG_PLATE_ID, plateId);
        args.putInt(ARG_UNREAD_COUNT, unreadCount);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected String getMessage() {
        int count = getArguments().getInt(ARG_UNREAD_COUNT);
        // The count is passed twice: once to pick the plural form and once as the format argument
        // that fills it.
        return getResources().getQuantityString(R.plurals.mark_all_as_read_message, count, count);
    }

    @Override
    public void sendResult(int resultCode, Intent data) {
        // Both buttons pass through here, so a cancelled answer carries the ids too. data is never
        // null here, because ConfirmationDialog always passes an Intent.
        data.putExtra(ARG_FOLDER_ID, getArguments().getLong(ARG_FOLDER_ID));
        data.putExtra(ARG_PLATE_ID, getArguments().getString(ARG_PLATE_ID));
        super.sendResult(resultCode, data);
    }
}
