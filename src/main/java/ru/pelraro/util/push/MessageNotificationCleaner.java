/*
 * Removes stored push records for a list of message ids and refreshes the notification bar for
 * those pushes. deleteAction runs one query-and-delete command per id, blocking on each in turn.
 * It gathers returned pushes into a shared ordered set and sums the per-id counts. updateAction
 * and getEntities read that set afterwards.
 */
package ru.pelraro.util.push;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.database.DeleteMailsCommand;
import ru.pelraro.mailbox.cmd.database.GetPushDbCommandByMessageId;
import ru.pelraro.mailbox.content.AsyncDbHandler;

public class MessageNotificationCleaner extends BaseNotificationCleaner {

    private final Set<NewMailPush> mDeletedItems;
    private final String[] mMessageIds;

    public MessageNotificationCleaner(Context context, NotificationUpdater notificationUpdater, String account,
            String[] messageIds) {
        super(context, notificationUpdater, account);
        int messageIdsCount = messageIds.length;
        // Copies the caller's array so later changes to it do not alter which ids are deleted; a
        // null array throws at length.
        mMessageIds = Arrays.copyOf(messageIds, messageIdsCount);
        // Synchronized and ordered, with duplicates dropped; items persist across deleteAction
        // calls.
        mDeletedItems = Collections.synchronizedSet(new LinkedHashSet<NewMailPush>());
    }

    @Override
    protected void updateAction() {
        getNotificationUpdater().updateNotificationBarSilently(getAccount(), getEntities());
    }

    public List<NewMailPush> getEntities() {
        // Returns a fresh list each call, so callers cannot modify the shared set.
        return new ArrayList<>(mDeletedItems);
    }

    @Override
    @SuppressWarnings("unchecked")
    public AsyncDbHandler.CommonResponse<NewMailPush, String> deleteAction() {
        int deletedItemsCount = 0;
        // With an empty id array the loop is skipped and the result has an empty list and count 0.
        for (String messageId : mMessageIds) {
            GetPushDbCommandByMessageId.Params params = new GetPushDbCommandByMessageId.Params(mProfileId, messageId);
            final DeleteMailsCommand deleteMailsCommand = new DeleteMailsCommand();

            AsyncDbHandler.CommonResponse<NewMailPush, String> response;
            try {
                GetPushDbCommandByMessageId requestToDb =
                        new GetPushDbCommandByMessageId<>(getContext(), params, deleteMailsCommand);
                final RequestArbiter arbiter = RequestArbiter.fromContext(getContext());
                response = (AsyncDbHandler.CommonResponse<NewMailPush, String>) requestToDb.execute(arbiter).get();
                mDeletedItems.addAll(response.getList() == null ? Collections.<NewMailPush>emptySet() : response.getList());
                // Counts add up across ids; for example, two ids removing 2 and 1 records give 3.
                deletedItemsCount += response.getCount();
            } catch (InterruptedException e) {
                response = new AsyncDbHandler.CommonResponse<>(e);
                return response;
            } catch (ExecutionException e) {
                throw new RuntimeException(e);
            }
        }
        // The final list comes from the whole set, so it also includes items from any earlier
        // deleteAction call.
        return new AsyncDbHandler.CommonResponse<>(new ArrayList<>(mDeletedItems), deletedItemsCount, null);
    }

    @Override
    public String toString() {
        return "MessageNotificationCleaner{" +
                "mMessageIds=" + Arrays.toString(mMessageIds) +
                '}';
    }
}
