/*
 * Folder mail-list sync in two layers. The outer command runs on the SYNC single executor and
 * makes a SyncFolderMailsCommand as its sync step. That step asks the transport to load the page
 * and merges the loaded mails through MergeMessages.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.mailbox.cmd.database.MergeMailItems;
import ru.pelraro.mailbox.cmd.database.MergeMessages;
import ru.pelraro.mailbox.cmd.server.MailItemsResult;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * Brings one page of a folder's mail list in step with the server; syncs run one at a time on the
 * "SYNC" pool.
 */
public class SyncMailsCommand extends SyncCommand<Long, MailMessage, MailBoxFolder> {

    public SyncMailsCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        super(context, params, requestInitiator);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("SYNC");
    }

    @Override
    protected BaseSyncCommand createSyncCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        return new SyncFolderMailsCommand(context, params, requestInitiator);
    }

    @Override
    public Object copy() {
        // A copy shares this instance's context, params and request initiator, so it syncs the
        // same page.
        return new SyncMailsCommand(getContext(), getParams(), getRequestInitiator());
    }

    /**
     * Loads the page from the server and merges it into the folder's stored mails.
     */
    static class SyncFolderMailsCommand extends SyncMailItemsCommand<MailMessage, Long, MailBoxFolder> {

        SyncFolderMailsCommand(Context context, LoadMailsParams<Long> loadParams, RequestInitiator requestInitiator) {
            super(context, loadParams, requestInitiator);
        }

        @Override
        protected Command<?, ?> createRequestCommand() {
            return getMailboxContext().getTransport().createLoadMessagesRequestCommand(getContext(), getLoadParams(), getRequestInitiator());
        }

        @Override
        protected Command<?, ?> createMergeCommand(Object data) {
            // Each mail is stamped with the load params' account and folder before merging, so the
            // rows written belong to the requested account and folder whatever the server's items
            // held.
            List<MailMessage> items = getItems(data);
            for (MailMessage message : items) {
                message.setAccountName(getLoadParams().getAccount());
                message.setFolderId(getLoadParams().getContainerId());
            }
            // The result's total count goes to the merge together with the items and the load
            // params.
            return new MergeMessages(getContext(), new MergeMailItems.MailItemsParams<>(items, getLoadParams(),
                    ((MailItemsResult<?>) data).getTotalCount()));
        }

        @Override
        @SuppressWarnings("unchecked")
        protected List<MailMessage> getItems(Object data) {
            // Unchecked cast: the data is taken to hold mails, and a result of other items fails
            // only when an element is used as a MailMessage.
            return ((MailItemsResult<MailMessage>) data).getItems();
        }
    }
}
