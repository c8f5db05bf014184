/*
 * Adapts mail items from a HeadersAccessor into list rows. onCreateViewHolder gets a holder from
 * the subclass and links it back to this adapter. onBindViewHolder gives the holder the item
 * together with the base adapter's selection, edit-mode, current-item and quick-action state.
 * Paging goes through loadMore, which remembers the count it last asked from. A ChangeObserver
 * chosen by the subclass is registered with CommonDataManager between onControllerApplied and
 * onControllerDestroyed, and each change it sees makes the accessor update.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.ViewGroup;

import ru.pelraro.fragments.mailbox.HeadersAccessor;
import ru.pelraro.mailbox.MailboxItemSource;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.ResourceObserver;

/**
 * A mail list fed by a headers accessor: rows are built by the subclass's holder, the list is
 * re-read from the cache when the observed content changes, and the next page is asked for on
 * demand.
 */
public abstract class MailItemsAdapter<T extends MailItem<?>, V extends MailItemViewHolder> extends BaseMailMessagesAdapter<T, V>
        implements ItemAdapter<V> {

    private final HeadersAccessor headersAccessor;
    private final ChangeObserver changeObserver;
    private boolean observing;
    /**
     * The item count the last page request started from; -1 means none is pending, so any count
     * may be requested.
     */
    private int requestedFrom = -1;

    public MailItemsAdapter(Context context, MailboxItemSource itemSource, HeadersAccessor headersAccessor) {
        super(context, itemSource);
        this.headersAccessor = headersAccessor;
        // createChangeObserver runs before the subclass's constructor body, so an override must
        // not rely on the subclass's own fields; it may return null, and then nothing is ever
        // registered.
        changeObserver = createChangeObserver(headersAccessor);
    }

    protected abstract V createViewHolder(ViewGroup parent);

    @Override
    protected abstract boolean isItemVisible(T item);

    protected abstract ChangeObserver createChangeObserver(HeadersAccessor headersAccessor);

    public HeadersAccessor getHeadersAccessor() {
        return headersAccessor;
    }

    @Override
    public V onCreateViewHolder(ViewGroup parent, int viewType) {
        V holder = createViewHolder(parent);
        holder.setAdapter(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(V holder, int position) {
        T item = getItem(position);
        holder.bind(item, isSelected(item), isEditMode(), isCurrentItem(item), isQuickActionsOpen(item));
    }

    /**
     * Asks the accessor for the page after the loaded items, once per page.
     */
    public void loadMore() {
        // Example: with 20 items loaded, the first call asks from 20, and further calls do nothing
        // while the count stays 20. Once the page brings the count to 40, the next call asks from
        // 40.
        if (hasMore() && requestedFrom != getItemCount()) {
            requestedFrom = getItemCount();
            headersAccessor.loadMore(requestedFrom);
        }
    }

    /**
     * A page that did not come may be asked for again (e.g. once the network is back).
     */
    public void allowLoadMoreRetry() {
        requestedFrom = -1;
    }

    public void onControllerApplied() {
        // The flag keeps repeated calls from registering the same observer twice with the shared
        // data manager.
        if (!observing && changeObserver != null) {
            CommonDataManager.from(getContext()).registerObserver(changeObserver);
            observing = true;
        }
    }

    public void onControllerDestroyed() {
        if (observing) {
            CommonDataManager.from(getContext()).unregisterObserver(changeObserver);
            observing = false;
        }
    }

    public void onDestroy() {
        onControllerDestroyed();
        // Observation stops first, then the selection listener is dropped, so a destroyed adapter
        // holds no listener.
        setSelectionListener(null);
    }

    /**
     * Re-reads the list from the cache whenever content of the given MIME types changes.
     */
    public class ChangeObserver extends ResourceObserver {
        private final HeadersAccessor accessor;

        public ChangeObserver(HeadersAccessor accessor, String... mimeTypes) {
            super(mimeTypes);
            this.accessor = accessor;
        }

        @Override
        public void onChanged() {
            // The accessor re-reads the list only after the base observer's own handling of the
            // change.
            super.onChanged();
            accessor.update();
        }

        @Override
        public void onInvalidated() {
            // Invalidation is treated like a change: the list is re-read as well.
            super.onInvalidated();
            accessor.update();
        }
    }
}
