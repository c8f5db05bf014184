/*
 * Sets horizontal item offsets for an attachment strip. The first item gets a leading inset, every
 * later item gets spacing on its left, and the last item also gets a trailing inset.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.my.mail.R;

public class AttachItemDecoration extends RecyclerView.ItemDecoration {

    private final int noPadding;
    private final int firstPadding;
    private final int spacing;
    private final int lastPadding;

    public AttachItemDecoration(Context context) {
        this.firstPadding = context.getResources().getDimensionPixelOffset(R.dimen.attachment_first_padding);
        this.spacing = context.getResources().getDimensionPixelOffset(R.dimen.attachment_spaces);
        // Reads the same dimension as firstPadding, so both end insets are equal.
        this.lastPadding = context.getResources().getDimensionPixelOffset(R.dimen.attachment_first_padding);
        this.noPadding = 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int itemPosition = parent.getChildPosition(view);
        final boolean isFirst = itemPosition == 0;
        final boolean isLast = itemPosition == parent.getAdapter().getItemCount() - 1;

        // Spacing sits only on the left of non-first items, so no gap is doubled. With three items
        // the result is [first, spacing, spacing] on the left and [0, 0, last] on the right. A
        // single item gets both insets.
        outRect.left = isFirst ? firstPadding : spacing;
        outRect.right = isLast ? lastPadding : noPadding;
    }
}
