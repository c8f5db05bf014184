/*
 * Adds spacing above the first item and below the last item of a RecyclerView; other items keep
 * the default offsets.
 */
package ru.pelraro.fragments.mailbox;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public EdgeSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildPosition(view);
        if (position == 0) {
            outRect.top = spacing;
        }

        // This is checked separately from the first-item case, so a list with one item gets both
        // top and bottom spacing.
        if (position == parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = spacing;
        }
    }
}
