/*
 * Keeps a vertical LinearLayout of footer rows ordered by a SortedList of enum keys, and the code
 * treats the child at index i as the row of the key at entries position i. addItem inserts the key
 * and hands the view and its sorted position to the key's delegate. removeItem drops the child and
 * the key at the same index. Height queries walk children in that shared order. computeBounds
 * reports where a footer view sits in the container's parent, clipped to it, for NativeAdView area
 * callbacks.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.my.mail.R;

import ru.pelraro.fragments.adapter.NativeAdView;
import ru.pelraro.utils.datastructures.SortedList;

public class FooterContainer<T extends Enum<T> & ListItemDecorator.DecoratorProvider> implements NativeAdView.ViewAreaListener {

    @NonNull
    private final LinearLayout container;

    @NonNull
    private SortedList<T> entries;

    /**
     * Only the last row gets this padding in refreshPadding; every earlier row gets 0.
     */
    private int bottomPadding;

    @NonNull
    private final FooterHost host;

    public FooterContainer(@NonNull Context context, @NonNull FooterHost host) {
        entries = new SortedList<>();
        container = createContainer(context);
        this.host = host;
    }

    private LinearLayout createContainer(Context context) {
        return (LinearLayout) LayoutInflater.from(context).inflate(R.layout.footer_container, null);
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
        refreshPadding();
    }

    public void addItem(@NonNull View view, T type) {
        // A null view, or one already anywhere inside the container, is ignored, so re-adding a
        // shown view does nothing.
        if (isOutsideContainer(view)) {
            removeItem(type);
            int position = entries.insert(type);
            // When the new key lands at index 0 ahead of existing rows, the first view is taken
            // out of the row that is currently first.
            if (position == 0 && entries.size() > 1 && ((ViewGroup) container.getChildAt(0))
                    .getChildCount() > 0) {
                ((ViewGroup) container.getChildAt(0)).removeViewAt(0);
            }
            // Placing the view is left to the key's delegate, which gets this container and the
            // sorted position.
            type.getDelegate().decorate(this, view, position);
        }
    }

    public void removeItem(T type) {
        int position = entries.binarySearch(type);
        // Only an in-range index removes anything, so removing an absent key does nothing.
        if (position >= 0 && position < entries.size()) {
            ((ViewGroup) container.getChildAt(position)).removeAllViews();
            container.removeViewAt(position);
            entries.remove(position);
        }
    }

    /**
     * Sum of the heights of the entries before the type; 0 when the type is absent or first.
     */
    public int getOffsetBefore(T type) {
        int height = 0;
        if (containsItem(type)) {
            // Example: entries [A, B, C] with row heights 40, 60, 30 give 100 for C and 0 for A.
            for (int i = 0; i < entries.size() && entries.get(i) != type; i++) {
                height += container.getChildAt(i).getHeight();
            }
        }
        return height;
    }

    public int getItemHeight(T type) {
        int result = 0;
        if (containsItem(type)) {
            int position = 0;
            // Every entry is scanned, so the last match wins; with unique keys that is the key's
            // only index.
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i) == type) {
                    position = i;
                }
            }
            result = container.getChildAt(position).getHeight();
        }
        return result;
    }

    public boolean containsItem(T type) {
        return entries.contains(type);
    }

    private boolean isOutsideContainer(View view) {
        return view != null && !isDescendantOf(view, container);
    }

    /**
     * Depth-first recursive search that is true when the view is the possible parent itself or
     * lies anywhere below it.
     */
    private boolean isDescendantOf(View view, View possibleParent) {
        boolean result = false;
        if (view == possibleParent) {
            result = true;
        } else if (possibleParent instanceof ViewGroup) {
            ViewGroup possibleParentViewGroup = (ViewGroup) possibleParent;
            for (int i = 0; i < possibleParentViewGroup.getChildCount(); i++) {
                if (isDescendantOf(view, possibleParentViewGroup.getChildAt(i))) {
                    return true;
                }
            }
        }
        return result;
    }

    private View getLastChild() {
        return container.getChildAt(container.getChildCount() - 1);
    }

    /**
     * An empty container gives a null last child, because getChildAt returns null out of range,
     * and setPaddingBottom skips null.
     */
    void refreshPadding() {
        applyBottomPadding(getLastChild());
        applyPaddingToChildren();
    }

    private void applyPaddingToChildren() {
        for (int i = 0; i < container.getChildCount() - 1; i++) {
            setPaddingBottom(container.getChildAt(i), 0);
        }
    }

    private void applyBottomPadding(View view) {
        setPaddingBottom(view, bottomPadding);
    }

    private void setPaddingBottom(View view, int bottomPadding) {
        if (view != null) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                    bottomPadding);
        }
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void computeBounds(@NonNull View view, @NonNull RectF bounds) {
        if (isVisibleInContainer(view) && hasParent() && host.isFooterVisible()) {
            View parent = (View) container.getParent();
            // Both edges are clamped to 0..parent height. Example: container y 100, view y 50,
            // height 80, parent height 160 give top 150 and bottom 160.
            float top = Math.max(0, Math.min(container.getY() + view.getY(), parent.getHeight()));
            float bottom = Math.max(0, Math.min(container.getY() + view.getY() + view.getHeight(),
                    parent.getHeight()));
            bounds.set(container.getLeft(), top, container.getRight(), bottom);
        } else {
            // Empty unless the view is a visible descendant, the container is attached and the
            // host reports the footer visible.
            bounds.setEmpty();
        }
    }

    @Override
    public void onLayoutChanged(@NonNull View view, @NonNull RectF bounds) {
        computeBounds(view, bounds);
    }

    private boolean isVisibleInContainer(View view) {
        return view != null && isDescendantOf(view, container) && view.getVisibility() == View.VISIBLE;
    }

    private boolean hasParent() {
        return container.getParent() != null;
    }

    public interface FooterHost {
        boolean isFooterVisible();
    }

}
