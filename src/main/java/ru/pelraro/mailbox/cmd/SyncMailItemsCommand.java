/*
 * Narrows the base sync to pages of typed items. A subclass extracts its item list from the raw
 * result data, and that list becomes the base class's result items.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import java.util.List;

import ru.pelraro.mailbox.cmd.server.RequestInitiator;

/**
 * Sync of one page of items T (mails, threads) of a container C with id ID; the OK result lists
 * the items of the page.
 */
public abstract class SyncMailItemsCommand<T, ID, C> extends BaseSyncCommand<ID> {

    public SyncMailItemsCommand(Context context, LoadMailsParams<ID> loadParams, RequestInitiator requestInitiator) {
        super(context, loadParams, requestInitiator);
    }

    protected abstract List<T> getItems(Object data);

    @Override
    protected List<?> getResultItems(Object data) {
        return getItems(data);
    }
}
