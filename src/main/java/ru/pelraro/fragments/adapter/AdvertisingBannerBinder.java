/*
 * Fills a banner row from a native ad wrapper: star rating, icon, main image, fallback body text,
 * price, rating count and store. It then passes itself to the wrapper's dispatch as the callback,
 * and bindInstallAd or bindContentAd registers views on the ad view of the matching kind.
 * setBanner must be called before bind because it picks the avatar downloader that both image
 * loads use. Until then the field stays null. Images load through the inherited AdImageLoader
 * helpers.
 */
package ru.pelraro.fragments.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import ru.pelraro.fragments.adapter.ads.NativeAdWrapper;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.util.bitmapfun.upgrade.AvatarDownloader;
import ru.pelraro.utils.TextViewUtils;

public class AdvertisingBannerBinder extends AdImageLoader<AdAdapter.BannerViewHolder> implements NativeAdWrapper.Callback<AdAdapter.BannerViewHolder> {

    @NonNull
    private final NativeAdWrapper adProvider;
    private AvatarDownloader avatarDownloader;

    public static AdvertisingBannerBinder create(@NonNull NativeAdWrapper adProvider) {
        return new AdvertisingBannerBinder(adProvider);
    }

    private AdvertisingBannerBinder(@NonNull NativeAdWrapper adProvider) {
        this.adProvider = adProvider;
    }

    public AdvertisingBannerBinder setBanner(@NonNull AdvertisingBanner banner) {
        // The downloader comes from the banner's current provider type, so a later setBanner call
        // with another banner replaces it for the binds that follow.
        avatarDownloader = banner.getCurrentProvider().getType().getAvatarDownloader();
        return this;
    }

    @Override
    public void bind(@NonNull AdAdapter.BannerViewHolder holder) {
        holder.ratingView.setRating((float) adProvider.getStarRating());
        holder.getImageFrame().setVisibility(View.GONE);
        // A missing icon gives a null URL, which is still passed to loadAvatar rather than
        // skipped.
        String avatarUrl = adProvider.getIcon() != null ? adProvider.getIcon().toString() : null;
        loadAvatar(holder.iconView, avatarUrl, avatarDownloader);
        String url = getImageUrl();
        loadImageWithTitle(holder.imageView, url, holder.getImageFrame(), avatarDownloader);
        // With no body, the headline fills the body view. Otherwise bind writes no body text of
        // its own.
        if (TextUtils.isEmpty(adProvider.getBody())) {
            holder.bodyView.setText(adProvider.getHeadline());
        }
        // The price and rating count are set, or hidden and cleared, so a recycled row keeps no
        // earlier values.
        if (!TextUtils.isEmpty(adProvider.getPrice())) {
            holder.priceView.setVisibility(View.VISIBLE);
            holder.priceView.setText(adProvider.getPrice());
        } else {
            holder.priceView.setVisibility(View.GONE);
            holder.priceView.setText(null);
        }
        // A count of 0 clears the text, and a count of 42 renders as "(42)".
        if (adProvider.getRatingCount() != 0) {
            holder.ratingCountView.setText(String.format("(%d)", adProvider.getRatingCount()));
        } else {
            holder.ratingCountView.setText(null);
        }
        // Truncation runs after the body text is chosen, so it also applies to the headline
        // fallback.
        TextViewUtils.truncate(holder.bodyView, 90);
        holder.storeView.setText(adProvider.getStore());
        // Dispatch runs last, after every shared field is set, and hands this binder to the
        // wrapper as its callback.
        adProvider.dispatch(holder, this);
    }

    /**
     * Only the first image's URI is used, and a null or empty image list gives null.
     */
    private String getImageUrl() {
        return adProvider.getImages() != null && adProvider.getImages().size() > 0
                ? adProvider.getImages().get(0).getUri().toString()
                : null;
    }

    @Override
    public void bindInstallAd(AdAdapter.BannerViewHolder holder, NativeAppInstallAd ad) {
        holder.installAdView.setStarRatingView(holder.ratingView);
        holder.installAdView.setImageView(holder.imageView);
        holder.installAdView.setStoreView(holder.storeView);
    }

    @Override
    public void bindContentAd(AdAdapter.BannerViewHolder holder, NativeContentAd ad) {
        // Content ads register only the image view here and hide both rating views.
        holder.contentAdView.setImageView(holder.imageView);
        holder.ratingView.setVisibility(View.GONE);
        holder.ratingCountView.setVisibility(View.GONE);
    }
}
