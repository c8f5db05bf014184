/*
 * Configures the button in an item row: the static factory creates an empty binder, the chained
 * setters store a string resource id and a click listener, and bind applies both to the holder's
 * button.
 */
package ru.pelraro.fragments.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;

public class TextButtonBinder implements ItemHandler<AdAdapter.ItemViewHolder> {

    public static TextButtonBinder create(){
        return new TextButtonBinder();
    }

    @StringRes
    private int textResId;
    private View.OnClickListener clickListener;

    private TextButtonBinder() {}

    public TextButtonBinder setTextResId(@StringRes int textResId) {
        this.textResId = textResId;
        return this;
    }

    public TextButtonBinder setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public void bind(@NonNull AdAdapter.ItemViewHolder holder) {
        holder.button.setText(textResId);
        // The listener is null unless setClickListener was called, which removes any listener left
        // on a reused holder.
        holder.button.setOnClickListener(clickListener);
    }
}
