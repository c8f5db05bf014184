/*
 * Runs one page of a server search through LoadItemsCommand as its sync command.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * Server search for one page of hits; the OK result's data lists the search (with the server's
 * hit count) and then the mails found.
 */
public class SearchMailsCommand extends ResultCommand<MailboxSearch, MailMessage, MailboxSearch> {

    public SearchMailsCommand(Context context, LoadMailsParams<MailboxSearch> params, RequestInitiator requestInitiator) {
        super(context, params, requestInitiator);
    }

    @Override
    protected BaseSyncCommand createSyncCommand(Context context, LoadMailsParams<MailboxSearch> params, RequestInitiator requestInitiator) {
        // The sync command stores the page and builds the search-then-mails list returned as the
        // OK data.
        return new LoadItemsCommand(context, params, requestInitiator);
    }

    @Override
    public Object copy() {
        // Same context, params and initiator, but a new instance that has never run.
        return new SearchMailsCommand(getContext(), getParams(), getRequestInitiator());
    }
}
