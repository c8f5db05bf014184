/*
 * Abstract base for loading the headers of a list. Subclasses supply the source, and observing is
 * started and stopped separately from loading.
 */
package ru.pelraro.fragments.mailbox;

import ru.pelraro.mailbox.content.MailItem;

/**
 * Loads the headers of the container a mail list shows: first page, refresh from the server,
 * re-read from the cache and the next pages.
 */
public abstract class HeadersAccessor<T extends MailItem<?>> {

    /**
     * Shows what the cache holds, then asks the server.
     */
    public abstract void load();

    public abstract void refresh();

    /**
     * Re-reads the loaded page from the cache, e.g. after its content changed.
     */
    public abstract void update();

    public abstract void loadMore(int fromPosition);

    public abstract void startObserving();

    public abstract void stopObserving();
}
