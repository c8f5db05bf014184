/*
 * Central event hub for the adapters of one composite list. Each event kind has its own list,
 * filled through the overloaded addListener, and each dispatching method calls its listeners in
 * registration order. Nothing removes a listener, and registering the same one twice makes it hear
 * every event twice. The selection set is shared by all child adapters: items are added and
 * removed one by one, read back as a copy, and cleared when edit mode ends.
 */
package ru.pelraro.fragments.adapter;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.ui.RequestCode;

/**
 * The events the adapters of one composite list share: the host (or a child) calls the
 * dispatching method of the same name here, and every listener registered for that kind gets it.
 * It also keeps the items selected across the child adapters.
 */
public class AdapterEventListeners {

    /**
     * An object implementing several listener interfaces is registered only in the lists whose
     * addListener overload its static type selects.
     */
    private final List<QuickActionsAdapter> quickActionsAdapters = new ArrayList<>();
    private final List<ItemEventListener> itemEventListeners = new ArrayList<>();
    private final List<BannersContentListener> bannersContentListeners = new ArrayList<>();
    private final List<MetaThreadsListener> metaThreadsListeners = new ArrayList<>();
    private final List<BannerClickListener> bannerClickListeners = new ArrayList<>();
    private final List<BannerCloseListener> bannerCloseListeners = new ArrayList<>();
    private final List<BannerShowListener> bannerShowListeners = new ArrayList<>();
    private final List<BannerActionListener> bannerActionListeners = new ArrayList<>();
    private final List<StateListener> stateListeners = new ArrayList<>();
    private final List<ShowNextListener> showNextListeners = new ArrayList<>();
    private final List<ReloadListener> reloadListeners = new ArrayList<>();
    private final List<ActivityResultListener> activityResultListeners = new ArrayList<>();
    private final List<AdsListener> adsListeners = new ArrayList<>();
    /**
     * A LinkedHashSet ignores duplicate items and keeps selection order, which getSelectedItems
     * returns.
     */
    private final Set<QuickActionsAdapter.SelectableItem> selectedItems = new LinkedHashSet<>();

    public void addListener(QuickActionsAdapter listener) {
        quickActionsAdapters.add(listener);
    }

    public void addListener(ItemEventListener listener) {
        itemEventListeners.add(listener);
    }

    public void addListener(BannersContentListener listener) {
        bannersContentListeners.add(listener);
    }

    public void addListener(MetaThreadsListener listener) {
        metaThreadsListeners.add(listener);
    }

    public void addListener(BannerClickListener listener) {
        bannerClickListeners.add(listener);
    }

    public void addListener(BannerCloseListener listener) {
        bannerCloseListeners.add(listener);
    }

    public void addListener(BannerShowListener listener) {
        bannerShowListeners.add(listener);
    }

    public void addListener(BannerActionListener listener) {
        bannerActionListeners.add(listener);
    }

    public void addListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public void addListener(ShowNextListener listener) {
        showNextListeners.add(listener);
    }

    public void addListener(ReloadListener listener) {
        reloadListeners.add(listener);
    }

    public void addListener(ActivityResultListener listener) {
        activityResultListeners.add(listener);
    }

    public void addListener(AdsListener listener) {
        adsListeners.add(listener);
    }

    /**
     * Keeps the banner positions in step with the banners: registered for content and closes.
     */
    public void addListener(BannersPositionUpdater updater) {
        // The updater is placed in both lists. It therefore runs before or after the other content
        // and close listeners purely according to when each was registered.
        bannersContentListeners.add(updater);
        bannerCloseListeners.add(updater);
    }

    public void addSelectedItem(QuickActionsAdapter.SelectableItem item) {
        selectedItems.add(item);
    }

    public void removeSelectedItem(QuickActionsAdapter.SelectableItem item) {
        selectedItems.remove(item);
    }

    public List<QuickActionsAdapter.SelectableItem> getSelectedItems() {
        // A copy, so callers can neither change the selection through it nor be disturbed by later
        // selection changes.
        return new ArrayList<>(selectedItems);
    }

    public void closeQuickActions() {
        for (QuickActionsAdapter adapter : quickActionsAdapters) {
            adapter.closeQuickActions();
        }
    }

    public void onEditModeChanged(boolean editMode) {
        // Leaving edit mode clears the selection before any listener hears of it; entering edit
        // mode keeps whatever was selected.
        if (!editMode) {
            selectedItems.clear();
        }
        for (ItemEventListener listener : itemEventListeners) {
            listener.onEditModeChanged(editMode);
        }
    }

    public void onBannersContentLoaded(BannersContent content) {
        // Iterates over a copy, so a listener registered during this dispatch is not called until
        // the next content. The other dispatchers walk the live lists, where registering during
        // the dispatch makes the ArrayList iterator throw ConcurrentModificationException.
        for (BannersContentListener listener : new ArrayList<>(bannersContentListeners)) {
            listener.onBannersContentLoaded(content);
        }
    }

    /**
     * positions and count are passed to every listener unchanged.
     */
    public void onMetaThreadsLoaded(List<MetaThread> metaThreads, List<Integer> positions, int count) {
        for (MetaThreadsListener listener : metaThreadsListeners) {
            listener.onMetaThreadsLoaded(metaThreads, positions, count);
        }
    }

    public void onBannerClicked(AdvertisingBanner banner) {
        for (BannerClickListener listener : bannerClickListeners) {
            listener.onBannerClicked(banner);
        }
    }

    /**
     * A close reaches every close listener, including each BannersPositionUpdater, which is
     * registered here as well.
     */
    public void onBannerClosed(AdvertisingBanner banner) {
        for (BannerCloseListener listener : bannerCloseListeners) {
            listener.onBannerClosed(banner);
        }
    }

    public void onBannerShown(AdvertisingBanner banner) {
        for (BannerShowListener listener : bannerShowListeners) {
            listener.onBannerShown(banner);
        }
    }

    public void onBannerAction(AdvertisingBanner banner) {
        for (BannerActionListener listener : bannerActionListeners) {
            listener.onBannerAction(banner);
        }
    }

    /**
     * Every state listener writes into the same Bundle, so each needs keys of its own.
     */
    public void onSaveState(Bundle outState) {
        for (StateListener listener : stateListeners) {
            listener.onSaveState(outState);
        }
    }

    public void onRestoreState(Bundle savedState) {
        for (StateListener listener : stateListeners) {
            listener.onRestoreState(savedState);
        }
    }

    public void onShowNext() {
        for (ShowNextListener listener : showNextListeners) {
            listener.onShowNext();
        }
    }

    public void onReload() {
        for (ReloadListener listener : reloadListeners) {
            listener.onReload();
        }
    }

    public void onActivityResult(RequestCode requestCode, int resultCode, Intent data) {
        for (ActivityResultListener listener : activityResultListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Pending refreshes are announced only to listeners registered as activity-result listeners.
     */
    public void setRefreshPending(boolean pending) {
        for (ActivityResultListener listener : activityResultListeners) {
            listener.setRefreshPending(pending);
        }
    }

    /**
     * Only ads listeners hear this; banner-content listeners are not told.
     */
    public void onAdsDisabled() {
        for (AdsListener listener : adsListeners) {
            listener.onAdsDisabled();
        }
    }

    /**
     * Edit mode of the whole list started or ended.
     */
    public interface ItemEventListener {
        void onEditModeChanged(boolean editMode);
    }

    public interface BannersContentListener {
        void onBannersContentLoaded(BannersContent content);
    }

    public interface MetaThreadsListener {
        void onMetaThreadsLoaded(List<MetaThread> metaThreads, List<Integer> positions, int count);
    }

    public interface BannerClickListener {
        void onBannerClicked(AdvertisingBanner banner);
    }

    public interface BannerCloseListener {
        void onBannerClosed(AdvertisingBanner banner);
    }

    public interface BannerShowListener {
        void onBannerShown(AdvertisingBanner banner);
    }

    /**
     * The banner's call-to-action button was pressed.
     */
    public interface BannerActionListener {
        void onBannerAction(AdvertisingBanner banner);
    }

    /**
     * Every event of one banner: what a banner item reports to its list.
     */
    public interface BannerListener extends BannerClickListener, BannerCloseListener, BannerShowListener, BannerActionListener {
    }

    public interface StateListener {
        void onSaveState(Bundle outState);

        void onRestoreState(Bundle savedState);
    }

    public interface ShowNextListener {
        void onShowNext();
    }

    public interface ReloadListener {
        void onReload();
    }

    public interface ActivityResultListener {
        void onActivityResult(RequestCode requestCode, int resultCode, Intent data);

        /**
         * Set while another screen was started for a result the listener waits for.
         */
        void setRefreshPending(boolean pending);
    }

    /**
     * Rebuilds the list layout when banners arrive or one is closed, so a closed banner leaves no
     * gap.
     */
    public static class BannersPositionUpdater implements BannersContentListener, BannerCloseListener {
        /**
         * The positions state is reset on every banner event; the adapter is refreshed only on a
         * close.
         */
        private final PositionsState state;
        private final AdAdapter adapter;

        public BannersPositionUpdater(PositionsState state, AdAdapter adapter) {
            this.state = state;
            this.adapter = adapter;
        }

        @Override
        public void onBannersContentLoaded(BannersContent content) {
            // Only resets the state; unlike onBannerClosed, it asks the adapter for no refresh.
            state.reset();
        }

        @Override
        public void onBannerClosed(AdvertisingBanner banner) {
            state.reset();
            // Reset comes before the refresh, so the redraw already uses the new positions.
            adapter.notifyDataSetChanged();
        }
    }
}
