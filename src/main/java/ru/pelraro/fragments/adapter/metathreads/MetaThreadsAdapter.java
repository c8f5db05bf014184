/*
 * Keeps its own copy of the meta thread list, the edit mode and selection in
 * MetaThreadsAdapterState, and at most one thread whose quick-action panel is open. Each row's
 * ViewHolder turns touch gestures into calls back into the adapter: a tap opens the thread or
 * toggles its selection, a long press toggles selection, and a horizontal fling opens or closes
 * the panel. Every state change ends in notifyDataSetChanged, and bind reads edit mode, selection
 * and the open thread to set the checkbox, activation and panel visibility. The change notifier
 * can switch edit mode after each selection change.
 */
package ru.pelraro.fragments.adapter.metathreads;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.AbstractRepository;
import ru.pelraro.fragments.adapter.AdapterEventListeners;
import ru.pelraro.fragments.adapter.PositionListener;
import ru.pelraro.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.mailbox.AdapterObserver;
import ru.pelraro.mailbox.ChangeNotifier;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.MetaThread;

/**
 * The meta threads (grouped folders such as social or newsletters) shown inside the mail list.
 * A tap opens one, a long press selects it for edit mode, a swipe opens its quick actions (mark
 * read, move to bin).
 */
public class MetaThreadsAdapter extends RecyclerView.Adapter<MetaThreadsAdapter.ViewHolder>
        implements QuickActionsAdapter, AdapterEventListeners.ItemEventListener, AdapterObserver {

    private final Context context;
    private final MetaThreadActionListener actionListener;
    private final MetaThreadsAdapterState state = new MetaThreadsAdapterState();
    private List<MetaThread> metaThreads = new ArrayList<>();
    /**
     * The only thread whose quick-action panel is shown; null when no panel is open.
     */
    private MetaThread quickActionsThread;
    private ChangeNotifier changeNotifier;
    private OnSelectionChangedListener<SelectableItem> selectionListener;

    public MetaThreadsAdapter(Context context, MetaThreadActionListener actionListener) {
        this.context = context;
        this.actionListener = actionListener;
        // Item ids are folder ids, so rows keep their identity across the full
        // notifyDataSetChanged calls used throughout.
        setHasStableIds(true);
    }

    public void setChangeNotifier(ChangeNotifier changeNotifier) {
        this.changeNotifier = changeNotifier;
    }

    public void setMetaThreads(List<MetaThread> metaThreads) {
        // Copied, so later changes to the caller's list reach the adapter only through another
        // call.
        this.metaThreads = new ArrayList<>(metaThreads);
        // The state is brought in line with the new list before the rebind below reads it.
        state.syncWithNewMetaThreads(this.metaThreads);
        // An open panel whose thread left the list is dropped without calling onActionsClosed.
        if (quickActionsThread != null && !this.metaThreads.contains(quickActionsThread)) {
            quickActionsThread = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return metaThreads.size();
    }

    @Override
    public long getItemId(int position) {
        return metaThreads.get(position).getFolderId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder((ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.meta_thread_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(metaThreads.get(position));
    }

    @Override
    public void setSelectionListener(OnSelectionChangedListener<SelectableItem> listener) {
        selectionListener = listener;
    }

    @Override
    public void closeQuickActions() {
        if (quickActionsThread != null) {
            // The field is cleared before the listener runs, so a nested closeQuickActions from
            // the listener finds nothing open and does nothing.
            MetaThread closed = quickActionsThread;
            quickActionsThread = null;
            actionListener.onActionsClosed(closed);
            notifyDataSetChanged();
        }
    }

    private void openQuickActions(MetaThread thread) {
        // No panel opens in edit mode, and a fling on the thread already open does nothing;
        // otherwise the previous panel is closed first, so its listener hears onActionsClosed
        // before onActionsOpened for the new one.
        if (!state.isInEditMode() && !thread.equals(quickActionsThread)) {
            closeQuickActions();
            quickActionsThread = thread;
            actionListener.onActionsOpened(thread);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onEditModeChanged(boolean editMode) {
        // Calls with the current mode return early, so toggleSelection can pass the notifier's
        // answer on every selection change.
        if (editMode == state.isInEditMode()) {
            return;
        }
        if (editMode) {
            // Any open panel closes before edit mode starts, matching bind, which hides panels in
            // edit mode.
            closeQuickActions();
            state.enterEditMode();
        } else {
            state.leaveEditMode();
            // Leaving edit mode also clears the whole selection.
            state.unselectAll();
        }
        notifyDataSetChanged();
    }

    private void toggleSelection(MetaThread thread) {
        boolean selected = !state.isSelected(thread);
        if (selected) {
            state.select(thread);
        } else {
            state.unselect(thread);
        }
        notifyDataSetChanged();
        // The wrapper compares equal by its thread, so the item reported on unselect matches the
        // one reported on select.
        SelectableItem item = new SelectedThread(thread);
        if (selectionListener != null) {
            selectionListener.onItemSelected(selected, item);
        }
        if (changeNotifier != null) {
            // The boolean returned by the notifier becomes the edit mode; when it equals the
            // current mode nothing more happens.
            onEditModeChanged(changeNotifier.onItemSelectionChanged(item, selected));
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements PositionListener {
        private final MetaThreadViewHolder views;
        private final CheckBox checkBox;
        private final View quickActions;
        /**
         * The thread bound last; the click and gesture handlers read it when the event fires, so a
         * recycled holder acts on its current thread.
         */
        private MetaThread thread;

        ViewHolder(ViewGroup itemView) {
            super(itemView);
            views = new MetaThreadViewHolder(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.select_checkbox);
            quickActions = itemView.findViewById(R.id.quick_actions);
            itemView.findViewById(R.id.action_mark).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onMarkRead(thread);
                    closeQuickActions();
                }
            });
            itemView.findViewById(R.id.action_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onMoveToBin(thread);
                    closeQuickActions();
                }
            });
            final GestureDetector detector = new GestureDetector(itemView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                // Returning true from onDown makes the detector's result, and so the touch
                // listener's, true for ACTION_DOWN, which keeps the rest of the gesture coming to
                // this view; without it no tap, long press or fling would be seen.
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // In edit mode a tap only toggles selection; otherwise it closes any open
                    // panel before reporting the click.
                    if (state.isInEditMode()) {
                        toggleSelection(thread);
                    } else {
                        closeQuickActions();
                        actionListener.onClick(thread);
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The panel closes before the toggle, which may also switch on edit mode
                    // through the change notifier.
                    closeQuickActions();
                    toggleSelection(thread);
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Flings more vertical than horizontal are not handled, e.g. velocityX 200 and
                    // velocityY -900 return false; a leftward fling (negative X) opens the panel,
                    // any other horizontal one closes it.
                    if (Math.abs(velocityX) < Math.abs(velocityY)) {
                        return false;
                    }
                    if (velocityX < 0) {
                        openQuickActions(thread);
                    } else {
                        closeQuickActions();
                    }
                    return true;
                }
            });
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });
        }

        void bind(MetaThread thread) {
            this.thread = thread;
            views.bind(context, thread);
            // Colors are looked up per bind by folder id; with none, clearTint resets a recycled
            // row that was tinted for another thread.
            Configuration.MetaThreadColors colors = AbstractRepository.from(context).getConfiguration()
                    .getColorsForMetaThread(thread.getFolderId());
            if (colors != null) {
                views.applyTint(MetaThreadTinter.of(colors));
            } else {
                views.clearTint();
            }
            boolean editMode = state.isInEditMode();
            checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // Checkbox and activated state both follow the selection, while the checkbox itself
            // shows only in edit mode.
            checkBox.setChecked(state.isSelected(thread));
            itemView.setActivated(state.isSelected(thread));
            // The panel shows only outside edit mode and only on the open thread.
            quickActions.setVisibility(!editMode && thread.equals(quickActionsThread) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onItemSelected(int adapterPosition) {
        }

        @Override
        public void onItemRemoved(int adapterPosition) {
        }
    }

    /**
     * Equality and hash go by the wrapped thread, so two wrappers of equal threads are equal.
     */
    private static class SelectedThread implements SelectableItem {
        private final MetaThread thread;

        SelectedThread(MetaThread thread) {
            this.thread = thread;
        }

        @Override
        public Object getItem() {
            return thread;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SelectedThread && ((SelectedThread) o).thread.equals(thread);
        }

        @Override
        public int hashCode() {
            return thread.hashCode();
        }
    }
}
