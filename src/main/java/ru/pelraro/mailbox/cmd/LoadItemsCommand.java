/*
 * Syncs one page of a server search into the local database. The request command asks the
 * transport for the page of the search's folder at the params' offset and limit. The merge command
 * stamps each mail with the account and stores the page together with the server's total hit
 * count. getResultItems writes that count into the search object held in the params and returns
 * the search followed by the mails.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.database.MergeChunkToDb;
import ru.pelraro.mailbox.cmd.database.MergeSearchMails;
import ru.pelraro.mailbox.cmd.server.MailItemsResult;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * Loads one page of a server search and stores the mails found. The OK result lists the search
 * first, carrying the number of hits the server counts, then the mails.
 */
public class LoadItemsCommand extends BaseSyncCommand<MailboxSearch> {

    public LoadItemsCommand(Context context, LoadMailsParams<MailboxSearch> loadParams, RequestInitiator requestInitiator) {
        super(context, loadParams, requestInitiator);
    }

    @Override
    protected Command<?, ?> createRequestCommand() {
        LoadMailsParams<MailboxSearch> params = getLoadParams();
        MailboxSearch search = params.getContainerId();
        return getMailboxContext().getTransport().createSearchCommand(getContext(), getMailboxContext(),
                search.getFolderId(), params.getLimit(), params.getLimit(), params.getOffset(), search);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Command<?, ?> createMergeCommand(Object data) {
        // data is the server page returned by the request command made in createRequestCommand.
        MailItemsResult<MailMessage> page = (MailItemsResult<MailMessage>) data;
        for (MailMessage message : page.getItems()) {
            // Each mail gets the account name before the merge, so stored rows belong to this
            // account.
            message.setAccountName(getLoadParams().getAccount());
        }
        return new MergeSearchMails(getContext(),
                new MergeChunkToDb.ChunkParams<>(page.getItems(), getLoadParams(), page.getTotalCount()));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<?> getResultItems(Object data) {
        MailItemsResult<MailMessage> page = (MailItemsResult<MailMessage>) data;
        MailboxSearch search = getLoadParams().getContainerId();
        // This changes the search object held in the load params, so anyone holding those params
        // sees the new hit count.
        search.setServerItemsCount(page.getTotalCount());
        List<Object> items = new ArrayList<>();
        items.add(search);
        items.addAll(page.getItems());
        // Example: a page of 20 mails out of 57 hits gives 21 items, the search with count 57
        // first and then the 20 mails.
        return items;
    }

    /**
     * What a load or sync found: the items it lists.
     */
    public static class CommandResultData {
        private final List<?> mItems;

        public CommandResultData(List<?> items) {
            mItems = items;
        }

        public List<?> getItems() {
            return mItems;
        }
    }
}
