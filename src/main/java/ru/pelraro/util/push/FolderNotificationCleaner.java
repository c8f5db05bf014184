/*
 * Deletes the stored push records of one folder in a profile, then refreshes the notification bar
 * for them. deleteAction runs a folder query paired with a delete command, blocks until it
 * finishes, and adds the returned pushes to a shared set. updateAction hands a snapshot of that
 * set to the notification updater. It should therefore run after deleteAction, or the bar is
 * updated with nothing.
 */
package ru.pelraro.util.push;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.database.DeleteMailsCommand;
import ru.pelraro.mailbox.cmd.database.GetPushDbCommandInFolder;
import ru.pelraro.mailbox.content.AsyncDbHandler;

public class FolderNotificationCleaner extends BaseNotificationCleaner{

    private final long mFolderId;
    private final Set<NewMailPush> mPushesForDelete;

    public FolderNotificationCleaner(Context context, NotificationUpdater notificationUpdater, String mailAccount, long folderId) {
        super(context, notificationUpdater, mailAccount);

        mFolderId = folderId;
        // A synchronized LinkedHashSet keeps insertion order and drops duplicate pushes. It is
        // never cleared, so repeated deleteAction calls accumulate.
        mPushesForDelete = Collections.synchronizedSet(new LinkedHashSet<NewMailPush>());
    }

    @Override
    protected void updateAction() {
        // Copies the set, so later additions do not change the list the updater received.
        getNotificationUpdater().updateNotificationBarSilently(getAccount(), new ArrayList<NewMailPush>(mPushesForDelete));
    }

    @Override
    @SuppressWarnings("unchecked")
    public AsyncDbHandler.CommonResponse<NewMailPush, String> deleteAction() {
        GetPushDbCommandInFolder.Params params = new GetPushDbCommandInFolder.Params(mProfileId, mFolderId);
        final DeleteMailsCommand deleteMailsCommand = new DeleteMailsCommand();
        final RequestArbiter arbiter = RequestArbiter.fromContext(getContext());

        AsyncDbHandler.CommonResponse<NewMailPush, String> response;
        try {
            GetPushDbCommandInFolder requestToDb =
                    new GetPushDbCommandInFolder<>(getContext(), params, deleteMailsCommand);
            // get() blocks the calling thread until the arbiter finishes the command.
            response = (AsyncDbHandler.CommonResponse<NewMailPush, String>) requestToDb.execute(arbiter).get();
            // A null list from the response is treated as empty rather than failing addAll.
            mPushesForDelete.addAll(response.getList() == null ? Collections.<NewMailPush>emptySet() : response.getList());
        } catch (InterruptedException e) {
            // On interruption the exception is wrapped in a response and returned; an
            // ExecutionException is instead rethrown unchecked.
            response = new AsyncDbHandler.CommonResponse<>(e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
        return response;
    }

    @Override
    public String toString() {
        return "FolderNotificationCleaner{" +
                "mFolderId=" + mFolderId +
                ", mPushesForDelete=" + mPushesForDelete +
                '}';
    }
}
