/*
 * Merges the mail message list with banner ads, meta-thread rows and any extra adapters into one
 * CompositeAdapter. A BannersPositionsState places each source's rows: source 1 is the banner
 * adapter, placed by an IntervalPositionsPolicy built from advertising settings; source 2 is the
 * meta-thread adapter, placed by MetaThreadsPositions; entries take sources 3 and up. All wrapped
 * adapters subscribe to one shared AdapterEventListeners hub, and a selection in one closes quick
 * actions in the others. New banner content or meta threads trigger reset, new source data and
 * update(), and banner loads also log analytics.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.fragments.adapter.metathreads.MetaThreadsAdapter;
import ru.pelraro.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.AdvertisingSettings;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "BannersAdapterWrapper")
public class BannersAdapterWrapper extends CompositeAdapter<AdapterEventListeners>
        implements AdapterEventListeners.MetaThreadsListener, AdapterEventListeners.BannersContentListener {

    private static final Log LOG = Log.getLog(BannersAdapterWrapper.class);

    private AdAdapter bannersAdapter;
    private BaseMailMessagesAdapter<?, ?> messagesAdapter;
    @Nullable
    private MetaThreadsAdapter metaThreadAdapter;
    @NonNull
    private MetaThreadsPositions stateStore = new MetaThreadsPositions();

    @Override
    protected PositionsState createState() {
        return getState();
    }

    /**
     * Every public constructor ends here. The listener hub is handed to the superclass before the
     * messages adapter subscribes to it, and update() computes the initial positions.
     */
    private BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter, PositionsState state,
            RecyclerView.Adapter<? extends PositionListener>... adapters) {
        super(state, new AdapterEventListeners(), adapters);
        // Stable ids follow the messages adapter's setting.
        setHasStableIds(adapter.hasStableIds());
        setMessagesAdapter(adapter);
        getState().update();
    }

    /**
     * Resolves to the id-provider constructor, which builds the state with a default ItemFactory
     * and wraps only the messages adapter and the entries.
     */
    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter, AdapterEntry... entries) {
        this(adapter, createIdProvider(adapter), entries);
    }

    /**
     * Resolves to the id-provider constructor that also takes the banner and meta-thread adapters.
     */
    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter, AdAdapter bannersAdapter, MetaThreadsAdapter metaThreadAdapter, AdapterEntry... entries) {
        this(adapter, createIdProvider(adapter), bannersAdapter, metaThreadAdapter, entries);
    }

    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter, AdAdapter bannersAdapter, MetaThreadsAdapter metaThreadAdapter, ItemFactory itemFactory, AdapterEntry... entries) {
        // The banner and meta-thread adapters join the composite list here, but their listeners
        // are attached only afterwards, because the setters need getState() to already exist.
        this(adapter, buildState(createIdProvider(adapter), entries, itemFactory), collectAdaptersWithBanners(adapter, bannersAdapter, metaThreadAdapter, entries));
        setBannersAdapter(bannersAdapter);
        setMetaThreadAdapter(metaThreadAdapter);
    }

    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter, CustomIdDecorator.AdapterDecorator idProvider, AdapterEntry... entries) {
        this(adapter, buildState(idProvider, entries, new ItemFactory()), collectAdapters(adapter, entries));
    }

    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter, CustomIdDecorator.AdapterDecorator idProvider, AdAdapter bannersAdapter, MetaThreadsAdapter metaThreadAdapter, AdapterEntry... entries) {
        this(adapter, buildState(idProvider, entries, new ItemFactory()), collectAdaptersWithBanners(adapter, bannersAdapter, metaThreadAdapter, entries));
        setBannersAdapter(bannersAdapter);
        setMetaThreadAdapter(metaThreadAdapter);
    }

    /**
     * The adapter is cast to QuickActionsAdapter and ItemEventListener, so it must implement both.
     * Nothing is subscribed while getListeners() returns null.
     */
    public void setMessagesAdapter(final BaseMailMessagesAdapter<?, ?> messagesAdapter) {
        this.messagesAdapter = messagesAdapter;
        AdapterEventListeners listeners = getListeners();
        if (listeners != null) {
            listeners.addListener((QuickActionsAdapter) messagesAdapter);
            listeners.addListener((AdapterEventListeners.ItemEventListener) messagesAdapter);
            messagesAdapter.setSelectionListener(new SelectionListener(messagesAdapter));
        }
    }

    /**
     * Subscribes the banner adapter under each listener role it plays. It also adds a
     * BannersPositionUpdater bound to the current state, and adds this wrapper as a content
     * listener so that onBannersContentLoaded runs. A null adapter is only stored.
     */
    private void setBannersAdapter(final AdAdapter bannersAdapter) {
        this.bannersAdapter = bannersAdapter;
        AdapterEventListeners listeners = getListeners();
        if (listeners != null && bannersAdapter != null) {
            listeners.addListener(new AdapterEventListeners.BannersPositionUpdater(getState(), bannersAdapter));
            listeners.addListener((QuickActionsAdapter) bannersAdapter);
            listeners.addListener((AdsListener) bannersAdapter);
            listeners.addListener((AdapterEventListeners.ItemEventListener) bannersAdapter);
            listeners.addListener((AdapterEventListeners.BannersContentListener) bannersAdapter);
            listeners.addListener((AdapterEventListeners.BannerClickListener) bannersAdapter);
            listeners.addListener((AdapterEventListeners.BannersContentListener) this);
            listeners.addListener((AdapterEventListeners.BannerCloseListener) bannersAdapter);
            listeners.addListener((AdapterEventListeners.BannerShowListener) bannersAdapter);
            listeners.addListener((AdapterEventListeners.BannerActionListener) bannersAdapter);
            bannersAdapter.setSelectionListener(new SelectionListener(bannersAdapter));
        }
    }

    /**
     * Registers this wrapper for meta-thread loads and adds source 2. That source's ids are the
     * meta-thread adapter's item ids, and its positions are read from stateStore.
     */
    private void setMetaThreadAdapter(MetaThreadsAdapter metaThreadAdapter) {
        this.metaThreadAdapter = metaThreadAdapter;
        AdapterEventListeners listeners = getListeners();
        if (listeners != null && this.metaThreadAdapter != null) {
            listeners.addListener((AdapterEventListeners.MetaThreadsListener) this);
            listeners.addListener((QuickActionsAdapter) this.metaThreadAdapter);
            listeners.addListener((AdapterEventListeners.ItemEventListener) this.metaThreadAdapter);
            this.metaThreadAdapter.setSelectionListener(new SelectionListener(this.metaThreadAdapter));
            getState().addSource(2, new CustomIdDecorator.AdapterDecorator(this.metaThreadAdapter) {
                @Override
                public Comparable getCustomId(int position) {
                    return getAdapter().getItemId(position);
                }
            }, stateStore);
        }
    }

    /**
     * Ids for the messages source are the messages' own ids, so the state can follow each message
     * across position changes.
     */
    private static <T extends BaseMailMessagesAdapter<?, ?>> CustomIdDecorator.AdapterDecorator createIdProvider(T adapter) {
        return new CustomIdDecorator.AdapterDecorator(adapter) {
            @Override
            public Comparable<?> getCustomId(int position) {
                return ((BaseMailMessagesAdapter<?, ?>) getAdapter()).getItem(position).getId();
            }
        };
    }

    private static PositionsState buildState(CustomIdDecorator.AdapterDecorator idProvider, AdapterEntry[] entries, ItemFactory itemFactory) {
        BannersPositionsState state = new BannersPositionsState(idProvider, itemFactory);
        // source ids 1 and 2 belong to banners and meta threads
        for (int i = 0; i < entries.length; i++) {
            // Entries take source ids in array order: for example, two entries become sources 3
            // and 4, each with its own id provider and policy.
            state.addSource(i + 3, entries[i].getIdProvider(), entries[i].getState());
        }
        return state;
    }

    /**
     * The state is reset before source 1 is added with an interval policy built from the first
     * position, interval and letter-injection minimum in the settings. update() recomputes
     * positions before the settings are stored on the state.
     */
    public void applySettings(AdvertisingSettings settings) {
        getState().reset();
        getState().addSource(1, new CustomIdDecorator.AdapterDecorator(bannersAdapter) {
            @Override
            public Long getCustomId(int position) {
                return getAdapter().getItemId(position);
            }
        }, new IntervalPositionsPolicy(settings.getFirstPosition(), settings.getInterval(), settings.getLetterInjectionMin()));
        getState().update();
        getState().setSettings(settings);
    }

    public void addSource(int id, CustomIdDecorator.AdapterDecorator<? extends PositionListener, ? extends Comparable> idProvider, PositionsPolicy policy) {
        getState().addSource(id, idProvider, policy);
    }

    /**
     * Recomputes positions from the sources already registered.
     */
    public void refresh() {
        getState().reset();
        getState().update();
    }

    /**
     * The messages adapter is always first in the composite list, followed by the entries'
     * adapters.
     */
    private static RecyclerView.Adapter<? extends PositionListener>[] collectAdapters(BaseMailMessagesAdapter<?, ?> adapter, AdapterEntry... entries) {
        List<RecyclerView.Adapter> adapters = new ArrayList<>();
        adapters.add(adapter);
        return appendAdapters(adapters, entries);
    }

    /**
     * The order is messages, banners, meta threads, then entries.
     */
    private static RecyclerView.Adapter<? extends PositionListener>[] collectAdaptersWithBanners(BaseMailMessagesAdapter<?, ?> adapter,
            AdAdapter bannersAdapter, MetaThreadsAdapter metaThreadAdapter, AdapterEntry... entries) {
        List<RecyclerView.Adapter> adapters = new ArrayList<>();
        adapters.add(adapter);
        adapters.add(bannersAdapter);
        adapters.add(metaThreadAdapter);
        return appendAdapters(adapters, entries);
    }

    private static RecyclerView.Adapter<? extends PositionListener>[] appendAdapters(List<RecyclerView.Adapter> adapters, AdapterEntry... entries) {
        for (AdapterEntry entry : entries) {
            adapters.add(entry.getAdapter());
        }
        return adapters.toArray(new RecyclerView.Adapter[adapters.size()]);
    }

    protected BannersPositionsState getState() {
        return (BannersPositionsState) super.createState();
    }

    @Override
    public long getItemId(int position) {
        // The position one past the last row gets Long.MIN_VALUE instead of being passed to the
        // superclass.
        return position == getItemCount() ? Long.MIN_VALUE : super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // The count comes from the positions state, so it includes rows from every source.
        return getState().getItemCount();
    }

    Context getContext() {
        return messagesAdapter.getContext();
    }

    @Override
    @Analytics
    public void onBannersContentLoaded(BannersContent content) {
        applySettings(content.getSettings());
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        AdDisplayCaseResolver resolver = new AdDisplayCaseResolver(getWrapper());
        params.put("adDisplayCase", String.valueOf(resolver.resolveDisplayCase(content)));
        boolean skipEvent = resolver.isActive();
        BannerSettingsHasher hasher = new BannerSettingsHasher();
        params.put("bannerSettingsHash", String.valueOf(hasher.hashSettings(content)));
        skipEvent = skipEvent || hasher.isHashChanged();
        ClosedBannersCollector collector = new ClosedBannersCollector();
        params.put("closedBanners", String.valueOf(collector.collectClosedBanners(content)));
        skipEvent = skipEvent || collector.hasClosedBanners();
        if (!(context instanceof AnalyticsExempt) && !skipEvent) {
            AnalyticsTracker.from(context).logEvent("Ad_Case_State", params);
        }
    }

    private BannersAdapterWrapper getWrapper() {
        return this;
    }

    @Override
    public void onMetaThreadsLoaded(List<MetaThread> metaThreads, List<Integer> positions, int count) {
        if (metaThreadAdapter != null) {
            getState().reset();
            // Reset comes before the new positions, count and threads are stored, so the following
            // update() sees all three together. Loads are ignored when no meta-thread adapter was
            // given.
            stateStore.setPositions(positions);
            stateStore.setItemCount(count);
            metaThreadAdapter.setMetaThreads(metaThreads);
            getState().update();
        }
    }

    /**
     * Lists, as text, the indexes of banners whose close timestamp is positive, each index
     * followed by ", ". For example, closed banners 0 and 2 give "0, 2, ", and no closed banners
     * give an empty string.
     */
    static class ClosedBannersCollector {
        public String collectClosedBanners(BannersContent content) {
            StringBuilder s = new StringBuilder();
            int position = 0;
            for (AdvertisingBanner banner : content.getBanners()) {
                if (banner.getCloseTimestamp() > 0) {
                    s.append(position);
                    s.append(", ");
                }
                position++;
            }
            return s.toString();
        }

        public boolean hasClosedBanners() {
            return false;
        }
    }

    static class BannerSettingsHasher {
        public String hashSettings(BannersContent content) {
            return String.valueOf(content.getSettings().hashCode());
        }

        public boolean isHashChanged() {
            return false;
        }
    }

    /**
     * Returns "1" when any banner index maps to a non-negative position. Otherwise it returns "2"
     * when the list has fewer rows than the first banner position, and "3" in all other cases. For
     * example, with a first position of 5, three rows and no placed banner, the result is "2".
     */
    static class AdDisplayCaseResolver {
        private final BannersAdapterWrapper wrapper;

        AdDisplayCaseResolver(BannersAdapterWrapper wrapper) {
            this.wrapper = wrapper;
        }

        public String resolveDisplayCase(BannersContent content) {
            if(hasVisibleBanners(content)) {
                return "1";
            }
            if (wrapper.getItemCount() < content.getSettings().getFirstPosition()) {
                return "2";
            }
            return "3";
        }

        private boolean hasVisibleBanners(BannersContent content) {
            boolean hasVisibleBanners = false;
            for (int i = 0; i < content.getBanners().size(); i++) {
                if (wrapper.getState().getBannerPosition(i) >= 0) {
                    hasVisibleBanners = true;
                }
            }
            return hasVisibleBanners;
        }

        public boolean isActive() {
            return false;
        }
    }


    /**
     * By default the policy is ItemSpacing(0, 0) and ids come from the adapter's own item ids.
     * buildState reads the policy once during construction, so setState must be called before the
     * entry is passed to a constructor.
     */
    public static class AdapterEntry {
        private RecyclerView.Adapter<? extends PositionListener> adapter;
        private PositionsPolicy state;
        private CustomIdDecorator.AdapterDecorator idProvider;

        public AdapterEntry(RecyclerView.Adapter<? extends PositionListener> adapter) {
            this.adapter = adapter;
            this.state = new ItemSpacing(0, 0);
            this.idProvider = new CustomIdDecorator.ItemIdDecorator(this.adapter);
        }

        public void setState(PositionsPolicy state) {
            this.state = state;
        }

        public RecyclerView.Adapter<? extends PositionListener> getAdapter() {
            return adapter;
        }

        public PositionsPolicy getState() {
            return state;
        }

        public CustomIdDecorator.AdapterDecorator getIdProvider() {
            return idProvider;
        }
    }

    /**
     * When an item is selected, it is added to the shared selected set and quick actions close in
     * every other wrapped QuickActionsAdapter. When an item is deselected, it is only removed from
     * the set.
     */
    private class SelectionListener implements QuickActionsAdapter.OnSelectionChangedListener<QuickActionsAdapter.SelectableItem> {

        private final RecyclerView.Adapter<?> adapter;

        SelectionListener(@NonNull RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onItemSelected(boolean selected, QuickActionsAdapter.SelectableItem item) {
            AdapterEventListeners listeners = BannersAdapterWrapper.this.getListeners();
            if (listeners != null) {
                if (selected) {
                    listeners.addSelectedItem(item);
                } else {
                    listeners.removeSelectedItem(item);
                }
            }

            if (selected) {
                for (RecyclerView.Adapter<? extends PositionListener> listener : BannersAdapterWrapper.this.getAdapters()) {
                    // The identity comparison skips the adapter that owns this listener.
                    if (listener != adapter && listener instanceof QuickActionsAdapter) {
                        ((QuickActionsAdapter) listener).closeQuickActions();
                    }
                }
            }
        }
    }

}
