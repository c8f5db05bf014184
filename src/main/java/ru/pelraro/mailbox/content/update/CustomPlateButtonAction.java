/*
 * Defines the actions a plate's custom button can trigger, with each enum constant supplying its
 * own execute body for the given plate and activity. Marking all as read records the plate as
 * executed and then shows a confirmation dialog for the current folder. Postponing only stores a
 * postponed time for the plate.
 */
package ru.pelraro.mailbox.content.update;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import ru.pelraro.ctrl.dialogs.MarkAllAsReadDialog;
import ru.pelraro.fragments.adapter.PlateStateStorage;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.Plate;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.RequestCode;

public enum CustomPlateButtonAction {
    MARK_ALL_AS_READ {
        private static final String TAG_MARK_ALL_AS_READ = "mark_all_as_read_confirm";

        @Override
        public void execute(Plate plate, FragmentActivity activity) {
            FragmentManager fm = activity.getSupportFragmentManager();
            CommonDataManager dataManager = CommonDataManager.from(activity);
            long currentFolderId = dataManager.getCurrentFolderId();
            // The unread count comes from the folders cache for the current account and falls back
            // to 0 when that folder is not cached.
            int unreadCount = getUnreadCount(dataManager, currentFolderId);
            PlateStateStorage storage = new PlateStateStorage(activity.getApplicationContext(), plate.getId());
            storage.setExecuted();
            MarkAllAsReadDialog dialog = MarkAllAsReadDialog.create(currentFolderId, plate.getId(), unreadCount);
            dialog.setRequestCode(RequestCode.MARK_ALL_AS_READ);
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state, where a plain commit would throw.
            fm.beginTransaction().add(dialog, TAG_MARK_ALL_AS_READ).commitAllowingStateLoss();
        }

        private int getUnreadCount(CommonDataManager dataManager, long currentFolderId) {
            MailBoxFolder folder = dataManager.getCache().getFoldersCache()
                    .getForCurrentAccount(currentFolderId);
            return folder != null ? folder.getUnreadMessagesCount() : 0;
        }
    },
    POSTPONE {
        @Override
        public void execute(Plate plate, FragmentActivity context) {
            PlateStateStorage storage = new PlateStateStorage(context, plate.getId());
            storage.setPostponedTime();
        }
    };

    public abstract void execute(Plate plate, FragmentActivity activity);

}
