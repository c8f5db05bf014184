/*
 * Adds to the shared header receiver what a search list needs. When headers arrive, it stamps the
 * decor with the current time. On a failed refresh, it shows an offline-results or a
 * connection-error message, chosen by whether the adapter already holds items.
 */
package ru.pelraro.fragments.mailbox;

import java.util.List;

import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.folders.MailItemsController;

/**
 * Receiver of a search list: when the server could not be asked, the placeholder says the results
 * are those found offline.
 */
public class SearchHeadersEventReceiver<T extends MailItem<?>> extends HeadersEventReceiver<T> {

    public SearchHeadersEventReceiver(MailItemsController<T> controller) {
        super(controller);
    }

    /**
     * Results are in: the placeholder leaves its loading state, so it shows only where nothing
     * was found.
     */
    @Override
    public void onHeadersUpdated(List<T> headers) {
        super.onHeadersUpdated(headers);
        // An empty result leaves the timestamp untouched.
        if (!headers.isEmpty()) {
            getController().getMailsDecor().updateTimestampIfSet(System.currentTimeMillis());
        }
    }

    @Override
    protected void onRefreshResult(Object result) {
        if (!(result instanceof CommandStatus.OK)) {
            // Items already shown mean cached matches exist, so they are labelled as offline
            // results; with none, only the connection error can be shown.
            if (getAdapter().getItemCount() > 0) {
                getController().getMailsDecor().showOfflineSearch();
            } else {
                getController().getMailsDecor().showConnectionError();
            }
        }
    }
}
