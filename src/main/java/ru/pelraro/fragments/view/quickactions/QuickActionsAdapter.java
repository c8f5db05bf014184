/*
 * Contract between a list adapter and its host: the host sets a listener that is told when a row's
 * selection changes, and can ask for all open quick-action panels to close.
 */
package ru.pelraro.fragments.view.quickactions;

/**
 * An adapter whose rows can be selected (edit mode) and can open a panel of quick actions.
 */
public interface QuickActionsAdapter {

    /**
     * The listener is typed on SelectableItem itself, so it receives every kind of row the adapter
     * offers.
     */
    void setSelectionListener(OnSelectionChangedListener<SelectableItem> listener);

    /**
     * Closes the quick actions panel of any row that has it open.
     */
    void closeQuickActions();

    interface OnSelectionChangedListener<T extends SelectableItem> {
        /**
         * selected tells whether the item was just selected or just deselected.
         */
        void onItemSelected(boolean selected, T item);
    }

    /**
     * A selected row's entity: a mail item, a meta thread or a banner.
     */
    interface SelectableItem {
        Object getItem();
    }
}
