/*
 * An item decoration that, on every draw of the list, collects the ids of the attached message
 * rows in child order and, when that list changes, passes it to a new PrefetcherStateListener for
 * snippet prefetch.
 */
package ru.pelraro.fragments.mailbox;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.adapter.MailItemViewHolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.prefetch.PrefetcherStateListener;

/**
 * Tells the prefetcher which messages are on screen, so their contents are loaded first; it draws
 * nothing.
 */
public class MailContentsPrefetchDecoration extends RecyclerView.ItemDecoration {

    private final CommonDataManager mDataManager;
    /**
     * Ids of the last report; compared whole, so a redraw with the same rows in the same order
     * triggers nothing.
     */
    private List<String> mLastOnScreen = new ArrayList<>();

    public MailContentsPrefetchDecoration(CommonDataManager dataManager) {
        mDataManager = dataManager;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        List<String> onScreen = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            // Rows whose holder is not a MailItemViewHolder, or whose item is not a MailMessage,
            // add no id.
            if (holder instanceof MailItemViewHolder && ((MailItemViewHolder) holder).getItem() instanceof MailMessage) {
                onScreen.add(((MailMessage) ((MailItemViewHolder) holder).getItem()).getId());
            }
        }
        // An empty list is never reported and does not replace mLastOnScreen; since List.equals
        // compares order, the same ids in a new order count as a change.
        if (!onScreen.isEmpty() && !onScreen.equals(mLastOnScreen)) {
            mLastOnScreen = onScreen;
            new PrefetcherStateListener(mDataManager).onSnippetsPrefetch(onScreen);
        }
    }
}
