/*
 * Wraps an AdapterDataSource and appends one footer row at index source.getItemCount() whenever
 * the mails adapter reports hasMore. For every other position, creation, binding, view types, ids,
 * recycling and attach events go to the source; the footer is built here and bound from the
 * network flag. The observer registered in the constructor turns each source change into a
 * notification of this adapter, so the RecyclerView only ever observes the wrapper.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.fragments.mailbox.HeadersAccessor;

/**
 * The list's adapter: the rows of the source, then one footer row while the mails adapter has
 * more items than it loaded. The footer shows progress, or the offline hint without network.
 */
public class EndlessAdapter<T extends MailItemsAdapter<?, ?>> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Source view types must never equal this value, because onCreateViewHolder tests for it
     * before asking the source.
     */
    static final int FOOTER_VIEW_TYPE = Integer.MAX_VALUE;

    private final Context context;
    private final AdapterDataSource<?> source;
    private final HeadersAccessor headersAccessor;
    private final T sourceAdapter;
    /**
     * Starts true, so the footer shows progress until setNetworkAvailable(false) is called.
     */
    private boolean networkAvailable = true;

    public EndlessAdapter(Context context, AdapterDataSource<?> source, HeadersAccessor headersAccessor, T sourceAdapter) {
        this.context = context;
        this.source = source;
        this.headersAccessor = headersAccessor;
        this.sourceAdapter = sourceAdapter;
        // setHasStableIds throws once an adapter has observers, so it has to run here in the
        // constructor, before any RecyclerView attaches.
        setHasStableIds(source.hasStableIds());
        source.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Range changes keep every position, so they pass through unchanged and the footer
                // below them is unaffected.
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Inserts, removals and moves shift the footer's position, so they become a full
                // refresh instead of a forwarded range.
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public T getSourceAdapter() {
        return sourceAdapter;
    }

    /**
     * The wrapped rows (the message list's BannersAdapterWrapper), whose listeners the screen drives.
     */
    public AdapterDataSource<?> getSource() {
        return source;
    }

    public boolean isFooterShown() {
        return sourceAdapter.hasMore();
    }

    public boolean isFooterPosition(int position) {
        // With 20 source rows and more to load, position 20 is the footer; with nothing more to
        // load, no position is.
        return isFooterShown() && position == source.getItemCount();
    }

    public void setNetworkAvailable(boolean networkAvailable) {
        // Repeated calls with the same value change nothing and send no notification.
        if (this.networkAvailable != networkAvailable) {
            this.networkAvailable = networkAvailable;
            if (isFooterShown()) {
                // Rebinding only the footer row swaps progress for the offline hint or back; with
                // no footer there is nothing to update.
                notifyItemChanged(source.getItemCount());
            }
        }
    }

    @Override
    public int getItemCount() {
        return source.getItemCount() + (isFooterShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isFooterPosition(position) ? FOOTER_VIEW_TYPE : source.getItemViewType(position);
    }

    /**
     * The footer's id is the source's id one past its end (the wrapper gives Long.MIN_VALUE).
     */
    @Override
    public long getItemId(int position) {
        return source.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER_VIEW_TYPE) {
            return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_list_footer, parent, false),
                    headersAccessor, sourceAdapter);
        }
        return source.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's type decides here, not the position, since a footer holder is only created
        // for FOOTER_VIEW_TYPE.
        if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).bind(networkAvailable);
        } else {
            source.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The source never created the footer holder, so it is not handed back to it.
        if (!(holder instanceof FooterViewHolder)) {
            source.onViewRecycled(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        source.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        source.onDetachedFromRecyclerView(recyclerView);
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final View progress;
        private final View offline;
        private final HeadersAccessor headersAccessor;
        private final MailItemsAdapter<?, ?> sourceAdapter;

        FooterViewHolder(View itemView, HeadersAccessor headersAccessor, MailItemsAdapter<?, ?> sourceAdapter) {
            super(itemView);
            this.headersAccessor = headersAccessor;
            this.sourceAdapter = sourceAdapter;
            progress = itemView.findViewById(R.id.footer_progress);
            offline = itemView.findViewById(R.id.footer_offline);
            offline.setOnClickListener(this);
        }

        /**
         * Exactly one of the two views is visible: progress while online, the offline hint
         * otherwise.
         */
        void bind(boolean networkAvailable) {
            progress.setVisibility(networkAvailable ? View.VISIBLE : View.GONE);
            offline.setVisibility(networkAvailable ? View.GONE : View.VISIBLE);
        }

        /**
         * A tap on the offline hint refreshes the list and asks for the page again.
         */
        @Override
        public void onClick(View v) {
            headersAccessor.refresh();
            sourceAdapter.allowLoadMoreRetry();
            sourceAdapter.loadMore();
        }
    }
}
