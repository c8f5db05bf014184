/*
 * Builds a composite list's rows from a main source and keyed extra sources, each extra placed by
 * its PositionsPolicy, and maps list positions back to a source and an index. The layout is cached
 * until reset, addSource or onChanged drops it, and is rebuilt on the next read. It also keeps the
 * registered AdapterDataObservers attached to exactly the distinct adapters behind the current
 * sources. That set is re-synced whenever a source is added or replaced.
 */
package ru.pelraro.fragments.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The row layout of a composite list: the main source's rows in order, with the rows of the
 * other sources inserted where their policies say (sources with a lower id first at one spot).
 * The layout is built lazily and dropped by reset or by any change of a source.
 */
public class PositionsState implements ObserverRegistrar<RecyclerView.AdapterDataObserver> {

    /**
     * Source id reported for main-source rows.
     */
    private static final int MAIN_SOURCE = 0;

    private final CustomIdDecorator.AdapterDecorator mainSource;
    private final ItemFactory itemFactory;
    /**
     * Sorted by id, so rows of lower-id sources come first at a shared anchor.
     */
    private final SortedMap<Integer, Source> sources = new TreeMap<>();
    private final List<RecyclerView.AdapterDataObserver> observers = new ArrayList<>();
    /**
     * Identity-based, so each adapter object is observed once even if two sources wrap it, and
     * adapters are never merged by equals.
     */
    private final Set<RecyclerView.Adapter> observedAdapters = Collections.newSetFromMap(new IdentityHashMap<RecyclerView.Adapter, Boolean>());
    /**
     * null means stale; read it only through getLayout.
     */
    private List<ConvertPositionInfo> layout;

    public PositionsState(CustomIdDecorator.AdapterDecorator mainSource, ItemFactory itemFactory) {
        this.mainSource = mainSource;
        this.itemFactory = itemFactory;
        // No observers exist yet, but the main adapter is recorded so that later observers are
        // attached to it.
        syncObservedAdapters();
    }

    /**
     * Adds a source, or replaces the one with the same id.
     */
    public void addSource(int id, CustomIdDecorator.AdapterDecorator idProvider, PositionsPolicy policy) {
        sources.put(id, new Source(idProvider, policy));
        syncObservedAdapters();
        reset();
    }

    public void reset() {
        layout = null;
    }

    /**
     * Rebuilds at once, unlike reset, which defers the work to the next read.
     */
    public void update() {
        layout = buildLayout();
    }

    public int getItemCount() {
        return getLayout().size();
    }

    @Override
    public ConvertPositionInfo getPositionInfo(int position) throws IndexOutOfBoundsException {
        // Throws IndexOutOfBoundsException for positions outside the built rows.
        return getLayout().get(position);
    }

    /**
     * The list position of the index-th row of a source, or -1 when that row is not in the list.
     */
    public int getSourcePosition(int sourceId, int index) {
        // Linear scan. Example: rows [main0, banner0, main1] with the banner source id 2 give
        // getSourcePosition(2, 0) = 1.
        List<ConvertPositionInfo> rows = getLayout();
        for (int i = 0; i < rows.size(); i++) {
            ConvertPositionInfo info = rows.get(i);
            if (info.getAdapterIndex() == sourceId && info.getPosition() == index) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onChanged() {
        reset();
    }

    @Override
    public void registerObserver(RecyclerView.AdapterDataObserver observer) {
        observers.add(observer);
        // Attaches to every adapter observed now; adapters added later receive it from
        // syncObservedAdapters.
        for (RecyclerView.Adapter adapter : observedAdapters) {
            adapter.registerAdapterDataObserver(observer);
        }
    }

    @Override
    public void unregisterObserver(RecyclerView.AdapterDataObserver observer) {
        observers.remove(observer);
        for (RecyclerView.Adapter adapter : observedAdapters) {
            adapter.unregisterAdapterDataObserver(observer);
        }
    }

    private List<ConvertPositionInfo> getLayout() {
        if (layout == null) {
            update();
        }
        return layout;
    }

    private List<ConvertPositionInfo> buildLayout() {
        int mainCount = mainSource.getItemCount();
        // One bucket per gap between main rows. Bucket k holds rows shown before main row k, and
        // bucket mainCount holds rows after the last one.
        List<List<ConvertPositionInfo>> inserted = new ArrayList<>(mainCount + 1);
        for (int i = 0; i <= mainCount; i++) {
            inserted.add(new ArrayList<ConvertPositionInfo>());
        }
        for (Map.Entry<Integer, Source> entry : sources.entrySet()) {
            Source source = entry.getValue();
            int count = source.idProvider.getItemCount();
            for (int index = 0; index < count; index++) {
                int anchor = source.policy.getAnchor(index, mainCount);
                // Anchors outside 0..mainCount, including a policy's -1, leave the row out.
                if (anchor >= 0 && anchor <= mainCount) {
                    addRow(inserted.get(anchor), source.idProvider, index, entry.getKey());
                }
            }
        }
        List<ConvertPositionInfo> rows = new ArrayList<>();
        // Example: mainCount 2 with one extra row anchored at 1 gives main0, extra, main1; an
        // anchor of 2 would put it after main1.
        for (int i = 0; i <= mainCount; i++) {
            rows.addAll(inserted.get(i));
            if (i < mainCount) {
                addRow(rows, mainSource, i, MAIN_SOURCE);
            }
        }
        return rows;
    }

    private void addRow(List<ConvertPositionInfo> rows, CustomIdDecorator.AdapterDecorator provider, int index, int sourceId) {
        // Each row is tagged with its source id and its index inside that source, which is what
        // getSourcePosition compares.
        ConvertPositionInfo<?> info = itemFactory.createItem(provider, index, sourceId, provider.getCustomId(index));
        // a factory may leave rows of a source out of the list
        if (info != null) {
            rows.add(info);
        }
    }

    private void syncObservedAdapters() {
        Set<RecyclerView.Adapter> current = Collections.newSetFromMap(new IdentityHashMap<RecyclerView.Adapter, Boolean>());
        addAdapter(current, mainSource);
        for (Source source : sources.values()) {
            addAdapter(current, source.idProvider);
        }
        // Iterates a copy because observedAdapters is changed inside the loop.
        for (RecyclerView.Adapter adapter : new ArrayList<>(observedAdapters)) {
            if (!current.contains(adapter)) {
                for (RecyclerView.AdapterDataObserver observer : observers) {
                    adapter.unregisterAdapterDataObserver(observer);
                }
                observedAdapters.remove(adapter);
            }
        }
        for (RecyclerView.Adapter adapter : current) {
            // add returns false for an adapter already observed, so only newly seen adapters get
            // the observers.
            if (observedAdapters.add(adapter)) {
                for (RecyclerView.AdapterDataObserver observer : observers) {
                    adapter.registerAdapterDataObserver(observer);
                }
            }
        }
    }

    private static void addAdapter(Set<RecyclerView.Adapter> adapters, CustomIdDecorator.AdapterDecorator provider) {
        // Providers with no adapter are skipped here, so they are laid out but never observed.
        if (provider != null && provider.getAdapter() != null) {
            adapters.add(provider.getAdapter());
        }
    }

    private static class Source {
        private final CustomIdDecorator.AdapterDecorator idProvider;
        private final PositionsPolicy policy;

        private Source(CustomIdDecorator.AdapterDecorator idProvider, PositionsPolicy policy) {
            this.idProvider = idProvider;
            this.policy = policy;
        }
    }
}
