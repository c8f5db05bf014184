/*
 * Gives a wrapping adapter the calls RecyclerView makes on an adapter, so it can forward counts,
 * view types, ids, holder creation, binding and recycling, attach and detach, and observer
 * registration to the rows it wraps. getListeners is the only addition: it exposes the shared
 * listener object of type L.
 */
package ru.pelraro.fragments.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * The rows another adapter wraps (EndlessAdapter adds its footer after them), with the event
 * listeners the rows share. RecyclerView.Adapter's own methods implement it.
 */
public interface AdapterDataSource<L> {

    L getListeners();

    int getItemCount();

    int getItemViewType(int position);

    long getItemId(int position);

    boolean hasStableIds();

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

    void onViewRecycled(RecyclerView.ViewHolder holder);

    void onAttachedToRecyclerView(RecyclerView recyclerView);

    void onDetachedFromRecyclerView(RecyclerView recyclerView);

    void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer);

    void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer);
}
