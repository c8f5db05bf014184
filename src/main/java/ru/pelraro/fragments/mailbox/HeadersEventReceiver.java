/*
 * One receiver serves three kinds of events for one list. Counter and header updates go to the
 * controller's adapter. A refresh result stops the refresh indicator, sets the IMAP activation
 * state, finishes loading and notifies the callback. A failed page makes loading more possible
 * again. Once cancelled, it drops later counter, header and refresh results, but acceptResult does
 * not check the flag.
 */
package ru.pelraro.fragments.mailbox;

import java.util.List;

import ru.pelraro.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.fragments.adapter.ItemAdapter;
import ru.pelraro.fragments.adapter.ItemHolder;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.MailCommandStatus;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.folders.MailItemsController;

/**
 * Hands the results of the header events of one mail list to its controller: headers and counter
 * to the adapter, the end of a refresh to the pull-to-refresh view and the screen.
 */
public class HeadersEventReceiver<T extends MailItem<?>> implements RefreshMailHeadersEvent.RefreshHeadersCallback<T>,
        GetMoreHeadersEvent.MoreHeadersReceiver<T>, UpdateHeadersEvent.UpdateReceiver<T> {

    private final MailItemsController<T> mController;
    /**
     * Set only by cancel and never cleared.
     */
    private boolean mCancelled;

    public HeadersEventReceiver(MailItemsController<T> controller) {
        mController = controller;
    }

    protected MailItemsController<T> getController() {
        return mController;
    }

    /**
     * The list was replaced: later results are dropped.
     */
    public void cancel() {
        mCancelled = true;
    }

    @Override
    public BaseMailMessagesAdapter<T, ?> getAdapter() {
        return mController.getMailsAdapter();
    }

    /**
     * Returns the same adapter as getAdapter, typed as an item adapter.
     */
    @Override
    public ItemAdapter<? extends ItemHolder<?>> getItemAdapter() {
        return mController.getMailsAdapter();
    }

    @Override
    public void onCounterUpdated(int count) {
        if (!mCancelled) {
            getAdapter().setTotalCount(count);
        }
    }

    @Override
    public void onHeadersUpdated(List<T> headers) {
        if (!mCancelled) {
            getAdapter().setItems(headers);
            mController.getCallback().onUpdateHeadersComplete(headers);
        }
    }

    @Override
    public void onResultReceived(Command command) {
        if (mCancelled) {
            return;
        }
        // The indicator stops before the result is examined, so it stops for errors as well.
        mController.stopRefresh();
        Object result = OrdinaryHeadersEvent.getResult(command);
        // The activation state is on only for IMAP_ACTIVATION_NOT_READY; any other result turns it
        // off.
        mController.getMailsDecor().setImapActivation(result instanceof MailCommandStatus.IMAP_ACTIVATION_NOT_READY);
        mController.getMailsDecor().onLoadingFinished();
        onRefreshResult(result);
        mController.getCallback().onRefreshHeadersComplete();
    }

    /**
     * Hook for subclasses, called after the decor updates and before the callback. It does nothing
     * here.
     */
    protected void onRefreshResult(Object result) {
    }

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public void acceptResult(Command<?, ?> command) {
        // A page that did not come may be asked for again.
        if (!(command.getResult() instanceof CommandStatus.OK)) {
            // Any result other than OK, including null, re-allows the load-more request for that
            // page.
            mController.getMailsAdapter().allowLoadMoreRetry();
        }
    }
}
