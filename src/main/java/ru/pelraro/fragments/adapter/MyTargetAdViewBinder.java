/*
 * Binds a MyTargetAd to a MyTargetAdHolder: it sets the rating, loads the icon as an avatar with a
 * placeholder, and loads the main image together with its title view. Both images are fetched
 * through the ad's own downloader.
 */
package ru.pelraro.fragments.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import ru.pelraro.mailbox.content.MyTargetAd;

class MyTargetAdViewBinder<T extends MyTargetAd> extends AdImageLoader<AdAdapter.MyTargetAdHolder> {
    private final T ad;

    protected MyTargetAdViewBinder(T ad) {
        this.ad = ad;
    }

    @Override
    public void bind(@NonNull AdAdapter.MyTargetAdHolder holder) {
        holder.ratingBar.setRating((float) getAd().getRating());
        // The image title starts out hidden, and the titled-image target below receives it along
        // with the image.
        holder.getImageTitleView().setVisibility(View.GONE);
        loadAvatar(holder.iconView, getAd().getIconUrl(), getAd().getAvatarDownloader());
        // A null or empty description falls back to the title. Otherwise descriptionView is not
        // set here.
        if (TextUtils.isEmpty(getAd().getDescription())) {
            holder.descriptionView.setText(getAd().getTitle());
        }
        loadImageWithTitle(holder.imageView, getAd().getImageUrl(), holder.getImageTitleView(), getAd().getAvatarDownloader());
    }

    @NonNull
    protected T getAd() {
        return ad;
    }
}
