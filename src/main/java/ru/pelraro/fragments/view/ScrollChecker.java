/*
 * Walks the view tree under a screen point, starting with the topmost children, and reports
 * whether any visible view there can scroll horizontally in the direction the gesture needs. The
 * root is included only when checkV is true.
 */
package ru.pelraro.fragments.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Tells whether a view under a point on the screen can scroll horizontally itself, so a parent
 * should leave the gesture to it.
 */
public class ScrollChecker {

    /**
     * Reused for each location lookup instead of allocating a new array per child.
     */
    private final int[] location = new int[2];

    /**
     * @param checkV whether v itself is checked, not only its children
     * @param dx     scroll delta, positive when content would move to the right
     * @param x      screen x of the touch
     * @param y      screen y of the touch
     */
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // Children are checked from the last to the first, so views drawn on top are tried
            // first; the first one that can scroll ends the search.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && contains(child, x, y)
                        && canScroll(child, true, dx, x, y)) {
                    return true;
                }
            }
        }
        // Content moving right shows what lies to the left, which means scrolling toward the
        // start, hence the negated direction.
        return checkV && v.canScrollHorizontally(-dx);
    }

    private boolean contains(View view, int x, int y) {
        // Uses screen coordinates, so x and y must be screen coordinates too, as raw touch values
        // are.
        view.getLocationOnScreen(location);
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }
}
