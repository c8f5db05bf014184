/*
 * Lets a long press start a drag selection over the list that the listener wraps. A long press,
 * caught in onInterceptTouchEvent while children still get the events, runs startDrag: it finds
 * the item under the finger, fixes selectMode as the opposite of that item's state and sets
 * dragging. The next intercept call returns true, so later moves come to onTouchEvent, which
 * applies selectMode to each item under the finger. visited makes sure each id is changed at most
 * once per drag. Up or cancel ends the drag and clears visited. With no listener set, the group
 * takes no part in touch handling.
 */
package ru.pelraro.fragments.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * Wraps a list: after a long press on an item, sliding the finger over other items gives each
 * the state the first one took (selected or not).
 */
public class MultiSelectViewGroup extends FrameLayout {

    private final GestureDetector gestureDetector;
    private final Rect hitRect = new Rect();
    /**
     * Ids already handled in the current drag; passing back over an item does not toggle it again.
     */
    private final Set<Long> visited = new HashSet<>();
    private ItemSelectionListener<?> listener;
    private boolean dragging;
    /**
     * True when the drag selects and false when it deselects; it is set once per drag from the
     * first item.
     */
    private boolean selectMode;

    public MultiSelectViewGroup(Context context) {
        this(context, null);
    }

    public MultiSelectViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                startDrag(e);
            }
        });
    }

    public void setSelectionListener(ItemSelectionListener<?> listener) {
        this.listener = listener;
        // Drops any drag that was running, since its items belong to the earlier listener.
        dragging = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (listener == null) {
            return false;
        }
        // Fed here as well as in onTouchEvent, because before a long press the events go only to
        // this method, not to this group's onTouchEvent.
        gestureDetector.onTouchEvent(ev);
        // Read before the up or cancel reset below, so the final event of a drag is still
        // intercepted.
        boolean intercept = dragging;
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            visited.clear();
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener == null) {
            return super.onTouchEvent(ev);
        }
        gestureDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Coordinates are in this group's frame, the same frame findItem works in.
                    applyAt(ev.getX(), ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                visited.clear();
                break;
            default:
                break;
        }
        // Always true while a listener is set, so this group keeps receiving the gesture once it
        // has taken it.
        return true;
    }

    private void startDrag(MotionEvent e) {
        View child = findItem(e.getX(), e.getY());
        if (child != null) {
            long id = listener.getItemId(child);
            // For example, if the long-pressed item is unselected, selectMode becomes true and
            // every item the finger passes is selected; items already selected are left alone.
            selectMode = !listener.isSelected(id);
            dragging = true;
            visited.clear();
            apply(id);
            // Stops ancestors such as a scrolling parent from taking the drag away for the rest of
            // the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void applyAt(float x, float y) {
        View child = findItem(x, y);
        if (child != null) {
            apply(listener.getItemId(child));
        }
    }

    private void apply(long id) {
        // add returns false for an id already visited; an item whose state already matches
        // selectMode is marked visited but not changed.
        if (visited.add(id) && listener.isSelected(id) != selectMode) {
            if (selectMode) {
                listener.onItemSelected(id);
            } else {
                listener.onItemDeselected(id);
            }
        }
    }

    private View findItem(float x, float y) {
        ViewGroup list = listener.getView();
        // Child hit rects are in the list's coordinates; shifting them by the list's position
        // gives this group's coordinates, which holds only when the list is laid out directly
        // inside this group.
        int left = list.getLeft();
        int top = list.getTop();
        // Children are checked from the last to the first, so where items overlap, the one drawn
        // on top wins.
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            View child = list.getChildAt(i);
            child.getHitRect(hitRect);
            hitRect.offset(left, top);
            if (hitRect.contains((int) x, (int) y)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Maps item views of the wrapped list to ids and applies the selection.
     */
    public abstract static class ItemSelectionListener<V extends ViewGroup> {
        private final V view;

        public ItemSelectionListener(V view) {
            this.view = view;
        }

        public V getView() {
            return view;
        }

        public abstract void onItemSelected(long id);

        public abstract void onItemDeselected(long id);

        public abstract boolean isSelected(long id);

        /**
         * Must give a stable id for a row view, since ids are what visited and the selection calls
         * use.
         */
        protected abstract long getItemId(View child);
    }
}
