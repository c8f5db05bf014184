/*
 * Lets code work with any adapter whose holders expose their item, using only the row count,
 * holder creation and binding.
 */
package ru.pelraro.fragments.adapter;

import android.view.ViewGroup;

/**
 * An adapter seen through the holders of its items; RecyclerView.Adapter's own methods
 * implement it.
 */
public interface ItemAdapter<H extends ItemHolder<?>> {

    int getItemCount();

    H onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(H holder, int position);
}
