/*
 * A static helper that finds the attach_action view in a row and routes its clicks to the
 * attachment listener.
 */
package ru.pelraro.fragments.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.my.mail.R;

/**
 * The action view of an attachment row (e.g. cancel a money transfer).
 */
public class AttachItemViews {

    private AttachItemViews() {
    }

    /**
     * Wires the row's action view to the listener with the row's position and returns it.
     */
    public static View createActionView(final AttachViewBinder.BaseAttachViewHolder holder,
                                        final AttachmentsAdapter.AttachItemListener listener) {
        View action = holder.itemView.findViewById(R.id.attach_action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not when wiring, so a row moved since
                // binding reports its current index. NO_POSITION, during removal or before layout,
                // or a null listener makes the click do nothing.
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onAttachClicked(position);
                }
            }
        });
        return action;
    }
}
