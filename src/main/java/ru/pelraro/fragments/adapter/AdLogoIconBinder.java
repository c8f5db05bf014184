/*
 * Makes the holder's single logo view serve as both the content ad's logo view and the install
 * ad's icon view.
 */
package ru.pelraro.fragments.adapter;

import android.support.annotation.NonNull;

public class AdLogoIconBinder implements ItemHandler<AdAdapter.AdLogoViewHolder> {

    @Override
    public void bind(@NonNull AdAdapter.AdLogoViewHolder holder) {
        holder.contentAdView.setLogoView(holder.logoView);
        holder.installAdView.setIconView(holder.logoView);
    }
}
