/*
 * An item handler that sets the one listener it was built with on the avatar of every holder it
 * binds.
 */
package ru.pelraro.fragments.adapter;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * A tap on the banner's avatar acts like its action.
 */
public class AvatarClickBinder implements ItemHandler<AdAdapter.AvatarViewHolder> {

    private final View.OnClickListener clickListener;

    public AvatarClickBinder(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void bind(@NonNull AdAdapter.AvatarViewHolder holder) {
        // Replaces any earlier listener on that view.
        holder.avatar.setOnClickListener(clickListener);
    }
}
