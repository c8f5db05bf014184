/*
 * Contract for objects that apply banner styling to one kind of ad view holder.
 */
package ru.pelraro.fragments.adapter.banner;

import ru.pelraro.fragments.adapter.AdAdapter;

public interface BannerBinder<T extends AdAdapter.AdViewHolder> {
    void bind(T holder);
}
