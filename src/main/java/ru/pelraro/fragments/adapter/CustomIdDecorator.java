/*
 * Groups the contract a composite list uses to key rows (a row count plus a Comparable id per
 * position) with decorators that supply it for a RecyclerView adapter; the class itself has no
 * instances.
 */
package ru.pelraro.fragments.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Gives the rows of an adapter the ids a composite list keys them by.
 */
public class CustomIdDecorator {

    private CustomIdDecorator() {
    }

    public interface Adapter {
        int getItemCount();

        Comparable<?> getCustomId(int position);
    }

    /**
     * Subclasses choose the id type I; the wrapped adapter may be null.
     */
    public abstract static class AdapterDecorator<A extends RecyclerView.Adapter, I extends Comparable> implements Adapter {

        private final A adapter;

        public AdapterDecorator(A adapter) {
            this.adapter = adapter;
        }

        public A getAdapter() {
            return adapter;
        }

        /**
         * A missing adapter (no banners, no meta threads) has no rows.
         */
        @Override
        public int getItemCount() {
            return adapter == null ? 0 : adapter.getItemCount();
        }

        @Override
        public abstract I getCustomId(int position);
    }

    /**
     * Uses the adapter's own item ids.
     */
    public static class ItemIdDecorator extends AdapterDecorator<RecyclerView.Adapter, Long> {

        public ItemIdDecorator(RecyclerView.Adapter adapter) {
            super(adapter);
        }

        @Override
        public Long getCustomId(int position) {
            // A null adapter would throw here, so callers keep position below getItemCount, which
            // is zero in that case.
            return getAdapter().getItemId(position);
        }
    }
}
