/*
 * Runs a blocking database command that deletes a profile's stored pushes and returns them, then
 * keeps them in mDeleted. clean calls deleteAction before updateAction, so the redraw sees the
 * table after the deletion. To skip the redraw, call dontUpdateNotifications before clean.
 * Subclasses change what is deleted by overriding deleteAction or updateAction.
 */
package ru.pelraro.util.push;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.database.DeleteMailsCommand;
import ru.pelraro.mailbox.cmd.database.GetPushDbCommandInProfile;
import ru.pelraro.mailbox.cmd.database.PushDbCommandBase;
import ru.pelraro.mailbox.content.AsyncDbHandler;

/**
 * Removes every stored push of a profile, then (unless told not to) rebuilds the profile's
 * notification from what is left. Subclasses narrow what is removed.
 */
public class BaseNotificationCleaner implements NotificationCleaner {
    protected final String mProfileId;
    private final Context mContext;
    private final NotificationUpdater mNotificationUpdater;
    /**
     * Every push deleted so far. Nothing in this class clears it, so each later update also
     * receives pushes deleted by earlier calls.
     */
    private final List<NewMailPush> mDeleted = Collections.synchronizedList(new ArrayList<NewMailPush>());
    private boolean mUpdateNotifications = true;

    public BaseNotificationCleaner(Context context, NotificationUpdater notificationUpdater, String profileId) {
        mContext = context;
        mNotificationUpdater = notificationUpdater;
        mProfileId = profileId;
    }

    protected Context getContext() {
        return mContext;
    }

    protected NotificationUpdater getNotificationUpdater() {
        return mNotificationUpdater;
    }

    protected String getAccount() {
        return mProfileId;
    }

    public void dontUpdateNotifications() {
        mUpdateNotifications = false;
    }

    @Override
    public void clean() {
        deleteAction();
        if (mUpdateNotifications) {
            updateAction();
        }
    }

    protected void updateAction() {
        // Passes a copy, so deletions added later cannot change the list the updater receives.
        getNotificationUpdater().updateNotificationBarSilently(getAccount(), new ArrayList<>(mDeleted));
    }

    @SuppressWarnings("unchecked")
    public AsyncDbHandler.CommonResponse<NewMailPush, String> deleteAction() {
        PushDbCommandBase.Params params = new PushDbCommandBase.Params(mProfileId);
        AsyncDbHandler.CommonResponse<NewMailPush, String> response;
        try {
            GetPushDbCommandInProfile requestToDb = new GetPushDbCommandInProfile<>(getContext(), params, new DeleteMailsCommand());
            // get() blocks the calling thread until the command finishes; the unchecked cast is
            // why the method suppresses warnings.
            response = (AsyncDbHandler.CommonResponse<NewMailPush, String>) requestToDb.execute(RequestArbiter.fromContext(getContext())).get();
            // A response without a list adds nothing to mDeleted.
            if (response.getList() != null) {
                mDeleted.addAll(response.getList());
            }
        } catch (InterruptedException e) {
            // An interrupt becomes an error response that is returned to the caller, while an
            // execution failure is rethrown as an unchecked exception.
            response = new AsyncDbHandler.CommonResponse<>(e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
        return response;
    }
}
