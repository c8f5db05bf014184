/*
 * A base RecyclerView adapter for mail items. It keeps the page of items, the container's total
 * count, the edit-mode selection and the row with open quick actions, and refreshes the whole list
 * after any of these changes. Subclasses filter items through isItemVisible, supply a matcher for
 * the opened item, and use isSelected, isCurrentItem and isQuickActionsOpen when binding rows.
 * Selection changes go to the selection listener and to the item source, whose answer decides edit
 * mode.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.mailbox.AdapterObserver;
import ru.pelraro.mailbox.MailboxItemSource;
import ru.pelraro.mailbox.content.MailItem;

/**
 * The mail items of one list: the loaded page of items, the total count the container reports,
 * the items selected in edit mode and the row whose quick actions are open.
 */
public abstract class BaseMailMessagesAdapter<T extends MailItem<?>, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH>
        implements QuickActionsAdapter, AdapterEventListeners.ItemEventListener, AdapterObserver {

    private final Context context;
    private final MailboxItemSource itemSource;
    private List<T> items = Collections.emptyList();
    /**
     * -1 means unknown; hasMore then answers false, since -1 is never above a list size.
     */
    private int totalCount = -1;
    /**
     * Keyed by item id and kept in insertion order, so getSelectedItems lists items in the order
     * they were selected.
     */
    private final Map<Object, Selection> selection = new LinkedHashMap<>();
    private boolean editMode;
    private Object quickActionsItemId;
    private ItemMatcher<T> currentItemMatcher;
    private OnSelectionChangedListener<SelectableItem> selectionListener;

    protected BaseMailMessagesAdapter(Context context, MailboxItemSource itemSource) {
        this.context = context;
        this.itemSource = itemSource;
        // Stable ids need getItemId to give each item the same id across setItems calls.
        setHasStableIds(true);
    }

    public Context getContext() {
        return context;
    }

    protected MailboxItemSource getItemSource() {
        return itemSource;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public List<T> getItems() {
        return new ArrayList<>(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        Object id = getItem(position).getId();
        // Number ids are used as they are, so 42L gives 42. Other ids fall back to their hashCode,
        // and a null id falls back to the position.
        return id instanceof Number ? ((Number) id).longValue() : (id != null ? id.hashCode() : position);
    }

    /**
     * Replaces the list with a freshly read page; selected items that are gone leave the selection.
     */
    public void setItems(List<T> newItems) {
        List<T> visible = new ArrayList<>();
        for (T item : newItems) {
            // Items the subclass hides never enter the list, so positions and counts refer to
            // visible items only.
            if (isItemVisible(item)) {
                visible.add(item);
            }
        }
        items = visible;
        // Runs after items is replaced, so the selection is checked against the new page.
        dropMissingSelection();
        notifyDataSetChanged();
    }

    /**
     * The number of items the container holds (on the server), loaded or not.
     */
    public void setTotalCount(int totalCount) {
        // Only a real change refreshes the list.
        if (this.totalCount != totalCount) {
            this.totalCount = totalCount;
            // the endless footer depends on it
            notifyDataSetChanged();
        }
    }

    /**
     * True while the container holds more items than are loaded.
     */
    public boolean hasMore() {
        // Example: totalCount 120 with 50 loaded gives true; 50 of 50 gives false.
        return totalCount > items.size();
    }

    protected boolean isItemVisible(T item) {
        return true;
    }

    /**
     * Access to the shown folder was lost: its items may not stay on screen.
     */
    public void onCurrentFolderAccessDenied() {
        items = Collections.emptyList();
        // Back to the unknown count, so hasMore stays false until the container reports again.
        totalCount = -1;
        selection.clear();
        notifyDataSetChanged();
    }

    /**
     * Marks the item the header info stands for as the one opened (e.g. in the second pane).
     */
    public void setCurrentItem(MailViewFragment.HeaderInfo<?> headerInfo) {
        // createMatcher answers null unless overridden, so in this class no item is ever current.
        currentItemMatcher = headerInfo != null ? createMatcher(headerInfo) : null;
        notifyDataSetChanged();
    }

    protected boolean isCurrentItem(T item) {
        return currentItemMatcher != null && currentItemMatcher.matches(item);
    }

    protected ItemMatcher<T> createMatcher(MailViewFragment.HeaderInfo<?> headerInfo) {
        return null;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isSelected(T item) {
        return selection.containsKey(item.getId());
    }

    public List<T> getSelectedItems() {
        List<T> result = new ArrayList<>();
        for (Selection s : selection.values()) {
            result.add(s.item);
        }
        return result;
    }

    /**
     * Selects or unselects an item and tells the host; a first selection starts edit mode.
     */
    public void toggleSelection(T item) {
        boolean selected = !isSelected(item);
        // On unselect, the entry is fetched before removal, so the listener and the item source
        // get the same object that was stored.
        Selection entry = selected ? new Selection(item) : selection.get(item.getId());
        if (selected) {
            selection.put(item.getId(), entry);
        } else {
            selection.remove(item.getId());
        }
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onItemSelected(selected, entry);
        }
        // The item source's answer becomes the new edit mode; when it is false, onEditModeChanged
        // also clears the whole selection.
        onEditModeChanged(itemSource.onItemSelectionChanged(entry, selected));
    }

    public void onItemClick(T item) {
        // In edit mode a tap only toggles selection; otherwise any open quick actions close before
        // the item source handles the click.
        if (editMode) {
            toggleSelection(item);
        } else {
            closeQuickActions();
            itemSource.onItemClick(item);
        }
    }

    protected boolean isQuickActionsOpen(T item) {
        return quickActionsItemId != null && quickActionsItemId.equals(item.getId());
    }

    /**
     * Opens the quick actions of one row, closing those of any other.
     */
    public void openQuickActions(T item) {
        // Ignored in edit mode. Only one id is stored, so opening another row closes the previous
        // one.
        if (!editMode) {
            quickActionsItemId = item.getId();
            notifyDataSetChanged();
        }
    }

    @Override
    public void closeQuickActions() {
        if (quickActionsItemId != null) {
            quickActionsItemId = null;
            notifyDataSetChanged();
        }
    }

    @Override
    public void setSelectionListener(OnSelectionChangedListener<SelectableItem> listener) {
        selectionListener = listener;
    }

    @Override
    public void onEditModeChanged(boolean editMode) {
        if (this.editMode != editMode) {
            this.editMode = editMode;
            // Either switch closes quick actions; only leaving edit mode drops the selection, and
            // the selection listener is not told.
            quickActionsItemId = null;
            if (!editMode) {
                selection.clear();
            }
            notifyDataSetChanged();
        }
    }

    private void dropMissingSelection() {
        List<Object> ids = new ArrayList<>();
        for (T item : items) {
            ids.add(item.getId());
        }
        // retainAll on the key set removes the matching map entries, so selected items missing
        // from the new page leave the selection without the listener being told.
        selection.keySet().retainAll(ids);
    }

    /**
     * Tells whether an item is the one a header info stands for.
     */
    public interface ItemMatcher<T> {
        boolean matches(T item);
    }

    private class Selection implements SelectableItem {
        private final T item;

        private Selection(T item) {
            this.item = item;
        }

        @Override
        public Object getItem() {
            return item;
        }

        @Override
        public boolean equals(Object o) {
            // Two selections are equal when their items share an id, which matches the id keys of
            // the selection map.
            return o instanceof BaseMailMessagesAdapter.Selection
                    && ((BaseMailMessagesAdapter<?, ?>.Selection) o).item.getId().equals(item.getId());
        }

        @Override
        public int hashCode() {
            return item.getId().hashCode();
        }
    }
}
