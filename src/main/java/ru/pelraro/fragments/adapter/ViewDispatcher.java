/*
 * Registers item handlers by holder class, and on dispatch calls bind on each handler whose class
 * the holder matches, broadest type first.
 */
package ru.pelraro.fragments.adapter;

public class ViewDispatcher extends TypedDispatcher<ItemHandler> {

    public <T extends AdAdapter.AdViewHolder> ViewDispatcher addHandler(Class<T> source, ItemHandler<T> handler) {
        putHandler(source, handler);
        return this;
    }

    @Override
    protected void handle(AdAdapter.AdViewHolder viewHolder, ItemHandler handler) {
        handler.bind(viewHolder);
    }
}
