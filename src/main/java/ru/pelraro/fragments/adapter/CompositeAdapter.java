/*
 * Presents several child adapters as one RecyclerView adapter. A shared position state turns each
 * list position into a child index and a position inside that child, and every bind, id and
 * view-type call is forwarded to that child. Composite view types are assigned on first sight and
 * map back to the child that creates the holder. One observer watches the state: any change it
 * reports calls the state's onChanged and then refreshes the whole list, with no range
 * notifications.
 */
package ru.pelraro.fragments.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One list made of several adapters: the state maps each row to its adapter and position there,
 * and any change of a child rebuilds the mapping and refreshes the whole list.
 *
 * @param <L> the event listeners the children share
 */
public abstract class CompositeAdapter<L> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdapterDataSource<L> {

    private final ObserverRegistrar<RecyclerView.AdapterDataObserver> state;
    private final L listeners;
    /**
     * Null entries are allowed: they count zero rows and are left out of getAdapters. The index in
     * this array is the adapter index the state reports.
     */
    private final RecyclerView.Adapter[] adapters;
    /**
     * Composite view type -> {child index, child view type}.
     */
    private final List<int[]> viewTypes = new ArrayList<>();
    /**
     * viewTypes and viewTypeIds only grow, so a composite type, once given out, keeps naming the
     * same child and child type for this adapter's life.
     */
    private final Map<Long, Integer> viewTypeIds = new HashMap<>();

    /**
     * Every kind of change is treated alike, as a full refresh.
     */
    private final RecyclerView.AdapterDataObserver childObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            onChildChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChildChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onChildChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChildChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChildChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChildChanged();
        }
    };

    protected CompositeAdapter(ObserverRegistrar<RecyclerView.AdapterDataObserver> state, RecyclerView.Adapter[] adapters) {
        // getListeners answers null for adapters built this way.
        this(state, null, adapters);
    }

    protected CompositeAdapter(ObserverRegistrar<RecyclerView.AdapterDataObserver> state, L listeners, RecyclerView.Adapter... adapters) {
        this.state = state;
        this.listeners = listeners;
        this.adapters = adapters;
        // The observer is registered with the state, not with each child, and is never
        // unregistered here.
        state.registerObserver(childObserver);
    }

    /**
     * The row mapping given to the constructor.
     */
    protected ObserverRegistrar<RecyclerView.AdapterDataObserver> createState() {
        // Returns the same instance on every call; it does not build a new one.
        return state;
    }

    @Override
    public L getListeners() {
        return listeners;
    }

    @SuppressWarnings("unchecked")
    public List<RecyclerView.Adapter<? extends PositionListener>> getAdapters() {
        List<RecyclerView.Adapter<? extends PositionListener>> result = new ArrayList<>();
        for (RecyclerView.Adapter adapter : adapters) {
            if (adapter != null) {
                result.add(adapter);
            }
        }
        return result;
    }

    private void onChildChanged() {
        state.onChanged();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter adapter : adapters) {
            // The total is every child's count added up; a null child adds nothing.
            count += adapter != null ? adapter.getItemCount() : 0;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        ConvertPositionInfo info = state.getPositionInfo(position);
        int index = info.getAdapterIndex();
        int childType = adapters[index].getItemViewType(info.getPosition());
        // The child index fills the high 32 bits, and the child type, masked to its unsigned
        // 32-bit form, fills the low 32 bits. For example, child 1 with type 5 gives key
        // 4294967301, so equal child types of different children get different composite types.
        long key = ((long) index << 32) | (childType & 0xffffffffL);
        Integer type = viewTypeIds.get(key);
        if (type == null) {
            // New types are numbered by first appearance (0, 1, 2, …), so the number doubles as
            // the index into viewTypes.
            type = viewTypes.size();
            viewTypes.add(new int[]{index, childType});
            viewTypeIds.put(key, type);
        }
        return type;
    }

    @Override
    public long getItemId(int position) {
        ConvertPositionInfo info = state.getPositionInfo(position);
        // Example: child 2 with item id 7 gives 7 XOR 2^57, which is 144115188075855879; ids from
        // the first child pass unchanged.
        long id = adapters[info.getAdapterIndex()].getItemId(info.getPosition());
        // ids of the other sources are moved out of the range of the first source's ids
        return info.getAdapterIndex() == 0 ? id : id ^ ((long) info.getAdapterIndex() << 56);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Relies on getItemViewType having issued viewType earlier, which RecyclerView does before
        // asking for a holder.
        int[] type = viewTypes.get(viewType);
        return adapters[type[0]].onCreateViewHolder(parent, type[1]);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ConvertPositionInfo info = state.getPositionInfo(position);
        adapters[info.getAdapterIndex()].onBindViewHolder(holder, info.getPosition());
        // After the child has bound the holder, holders that listen for positions are told the
        // composite position, not the child one.
        if (holder instanceof PositionListener) {
            ((PositionListener) holder).onItemSelected(position);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        RecyclerView.Adapter owner = getOwner(holder);
        if (owner != null) {
            owner.onViewRecycled(holder);
        }
        // Told the layout position the holder last had, after its owning child has seen the
        // recycle.
        if (holder instanceof PositionListener) {
            ((PositionListener) holder).onItemRemoved(holder.getLayoutPosition());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        RecyclerView.Adapter owner = getOwner(holder);
        if (owner != null) {
            owner.onViewAttachedToWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        RecyclerView.Adapter owner = getOwner(holder);
        if (owner != null) {
            owner.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        for (RecyclerView.Adapter adapter : getAdapters()) {
            adapter.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        for (RecyclerView.Adapter adapter : getAdapters()) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }
    }

    private RecyclerView.Adapter getOwner(RecyclerView.ViewHolder holder) {
        int viewType = holder.getItemViewType();
        // The owner is found through the holder's composite view type; a type this adapter never
        // issued gives null, and the callbacks are skipped.
        return viewType >= 0 && viewType < viewTypes.size() ? adapters[viewTypes.get(viewType)[0]] : null;
    }
}
