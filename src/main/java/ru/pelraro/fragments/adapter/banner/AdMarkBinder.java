/*
 * Colors a banner item's ad mark with its current provider's ad-mark text color and sets the
 * mark's visibility. Callers chain setVisibility after of() before binding.
 */
package ru.pelraro.fragments.adapter.banner;

import android.support.annotation.NonNull;
import android.view.View;

import ru.pelraro.fragments.adapter.AdAdapter;
import ru.pelraro.mailbox.content.AdvertisingBanner;

public class AdMarkBinder implements BannerBinder<AdAdapter.ItemViewHolder> {

    @NonNull
    private final AdvertisingBanner banner;
    /**
     * Stays VISIBLE unless setVisibility changes it; takes View visibility constants.
     */
    private int visibility = View.VISIBLE;

    private AdMarkBinder(@NonNull AdvertisingBanner banner) {
        this.banner = banner;
    }

    public static AdMarkBinder of(@NonNull AdvertisingBanner banner) {
        return new AdMarkBinder(banner);
    }

    /**
     * Returns this so the call can be chained onto of().
     */
    public AdMarkBinder setVisibility(int visibility) {
        this.visibility = visibility;
        return this;
    }

    @Override
    public void bind(AdAdapter.ItemViewHolder holder) {
        holder.adMark.setTextColor(banner.getCurrentProvider().getAdMarkTextColor());
        holder.adMark.setVisibility(visibility);
    }
}
