/*
 * Tracks a banner shown inside a scrolling mail message and reports an on-scroll impression once
 * at least half of it is visible. Scroll events and banner-ready callbacks run the same visibility
 * check, and a subclass fills in the visible rectangle through trackView. After the impression is
 * sent, or after the banner is closed, the state becomes COMPLETED, and onScrolled then returns
 * it.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.graphics.RectF;

import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.ScrollRegistry;

import ru.pelraro.fragments.adapter.AdAdapter;
import ru.pelraro.fragments.adapter.BannerController;
import ru.pelraro.fragments.adapter.ParentCallbacks;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

abstract class ScrollAdsTracker implements ScrollRegistry.OnScrollListener, ParentCallbacks {

    private final Advertising.Location location;
    private final BannerController adapterHolder;
    private final RectF visibleRect = new RectF();
    private final DataManager dataManager;
    /**
     * Starts as LISTENING and changes to COMPLETED when an impression is sent or the banner
     * closes.
     */
    private ScrollRegistry.ListenerState listenerState = ScrollRegistry.ListenerState.LISTENING;

    ScrollAdsTracker(Context context, Advertising.Location location, BannerController adapterHolder) {
        this.location = location;
        this.adapterHolder = adapterHolder;
        // Registers itself as the controller's parent callbacks, so banner ready and closed events
        // reach this tracker.
        this.adapterHolder.setParentCallbacks(this);
        dataManager = CommonDataManager.from(context);

    }

    abstract void trackView(AdAdapter.AdViewHolder viewHolder, RectF visibleRect);

    @Override
    public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int scrollX, int scrollY) {
        trackIfVisible();
        return listenerState;
    }

    private void trackIfVisible() {
        AdAdapter.AdViewHolder viewHolder = adapterHolder.getViewHolder();
        if (viewHolder != null) {
            // trackView runs on every check, even after completion, and must update visibleRect
            // before the half-visibility test reads it.
            trackView(viewHolder, visibleRect);
            if (isListening() && isHalfVisible()) {
                // Reports the banner's current provider to the tracker for this location as shown
                // on scroll, then requests a sync.
                dataManager.getAdsManager().tracker(location).trackAdsProviders(adapterHolder.getBanner().getCurrentProvider()).showOnScroll().requestSync();
                listenerState = ScrollRegistry.ListenerState.COMPLETED;
            }
        }
    }

    private boolean isListening() {
        return listenerState == ScrollRegistry.ListenerState.LISTENING;
    }

    private boolean isHalfVisible() {
        // Example: for an item 200 px tall, the banner counts once visibleRect is at least 100 px
        // high and the controller says the banner is visible.
        return adapterHolder.isBannerVisible() && visibleRect.height() >= 0.5 * adapterHolder.getViewHolder().itemView.getHeight();
    }

    @Override
    public void onBannerReady() {
        trackIfVisible();
    }

    @Override
    public void onBannerClosed() {
        listenerState = ScrollRegistry.ListenerState.COMPLETED;
    }
}
