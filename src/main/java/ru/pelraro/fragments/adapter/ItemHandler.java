package ru.pelraro.fragments.adapter;

import android.support.annotation.NonNull;

/**
 * Обработчик, применяющий логику к конкретному ViewHolder,
 * например к {@link AdAdapter.ItemViewHolder}.
 * @param <T> Конкретная вьюха, к которой применяется логика.
 */
public interface ItemHandler <T extends AdAdapter.AdViewHolder>{

    /**
     * Called each time a holder is bound, so it must set every view state it owns.
     */
    void bind(@NonNull T holder);
}
