/*
 * Works in two steps: getItemOffsets shifts every sectioned row right by the margin width, and
 * onDraw paints into that gap on the canvas beneath the children. Rows before getCount() and rows
 * with section -1 get neither offset nor drawing. All positions are adapter positions, and the
 * provider answers every question about them.
 */
package ru.pelraro.fragments.mailbox;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the section letter of a contacts list in the left margin, beside the first contact of
 * each section.
 */
public class ContactsItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * What the decoration asks of the list: a row's section and the drawable that marks it.
     */
    public interface DecorationProvider {
        /**
         * -1 for a row that belongs to no section.
         */
        int getSectionId(int position);

        Drawable getDrawable(int position);

        Drawable getDefaultDrawable();

        /**
         * The rows above the sections, which get no letter.
         */
        int getCount();
    }

    private final DecorationProvider mProvider;
    private final int mMarginWidth;

    public ContactsItemDecoration(DecorationProvider provider, int marginWidth) {
        mProvider = provider;
        mMarginWidth = marginWidth;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // E.g. with getCount() 1 and a margin of 48, position 0 gets no offset and a sectioned
        // position 3 gets 48 on the left.
        outRect.set(position >= mProvider.getCount() && mProvider.getSectionId(position) != -1 ? mMarginWidth : 0, 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Children with no adapter position, e.g. while an adapter change awaits layout, and
            // the leading rows are skipped.
            if (position == RecyclerView.NO_POSITION || position < mProvider.getCount()) {
                continue;
            }
            int section = mProvider.getSectionId(position);
            // A row starts a section when the row above has another section id; e.g. ids A, A, B
            // at positions 2, 3, 4 draw at 2 and 4 only.
            if (section == -1 || (position > 0 && mProvider.getSectionId(position - 1) == section)) {
                continue;
            }
            Drawable drawable = mProvider.getDrawable(position);
            if (drawable == null) {
                drawable = mProvider.getDefaultDrawable();
            }
            // The square is the smaller of margin and row height, centered both ways: margin 48
            // and row height 40 give size 40, left 4, top at the child's top.
            int size = Math.min(mMarginWidth, child.getHeight());
            int left = (mMarginWidth - size) / 2;
            int top = child.getTop() + (child.getHeight() - size) / 2;
            drawable.setBounds(left, top, left + size, top + size);
            drawable.draw(c);
        }
    }
}
