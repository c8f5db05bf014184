/*
 * An item decoration that uses each draw pass as a visibility check. Whenever the endless
 * adapter's footer is among the visible children and the network counts as available, it posts a
 * load of the next mail page. A network-state listener keeps the availability flag, tells the
 * endless adapter about it, allows a retry when the network returns, and invalidates the list.
 * That redraw runs onDraw again, which posts the load.
 */
package ru.pelraro.fragments.adapter;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ru.pelraro.mailbox.NetworkStateReceiver;
import ru.pelraro.util.NetworkStateListener;

/**
 * Loads the next page when the endless footer comes into view, and again when the network comes
 * back while it is shown.
 */
public class AdapterLoaderDecoration extends RecyclerView.ItemDecoration implements NetworkStateListener {

    private final EndlessAdapter<?> endlessAdapter;
    private final MailItemsAdapter<?, ?> mailsAdapter;
    /**
     * Starts as true, so pages load before any network event arrives.
     */
    private boolean networkAvailable = true;
    /**
     * Remembered from the latest draw so a network change can force a redraw; it stays null until
     * the first draw.
     */
    private RecyclerView recyclerView;

    private final Runnable loadMore = new Runnable() {
        @Override
        public void run() {
            mailsAdapter.loadMore();
        }
    };

    public AdapterLoaderDecoration(EndlessAdapter<?> endlessAdapter, MailItemsAdapter<?, ?> mailsAdapter) {
        this.endlessAdapter = endlessAdapter;
        this.mailsAdapter = mailsAdapter;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        recyclerView = parent;
        if (networkAvailable && isFooterVisible(parent)) {
            // out of the drawing pass: the load may change the list
            parent.removeCallbacks(loadMore);
            parent.post(loadMore);
        }
    }

    private boolean isFooterVisible(RecyclerView parent) {
        // Scans from the last child, where the footer sits, so the usual hit ends the loop
        // quickly.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Children without an adapter position, such as views being removed, are skipped.
            if (position != RecyclerView.NO_POSITION && endlessAdapter.isFooterPosition(position)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onNetworkStateChanged(NetworkStateReceiver.NetworkState state) {
        boolean available = state != NetworkStateReceiver.NetworkState.NONE;
        // A retry is allowed only on a change from NONE to any other state; repeated events of an
        // available state do not allow it again.
        if (available && !networkAvailable) {
            mailsAdapter.allowLoadMoreRetry();
        }
        networkAvailable = available;
        endlessAdapter.setNetworkAvailable(available);
        if (recyclerView != null) {
            // The redraw calls onDraw again, which posts the load if the footer is still visible.
            recyclerView.invalidate();
        }
    }
}
