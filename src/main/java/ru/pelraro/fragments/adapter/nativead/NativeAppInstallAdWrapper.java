/*
 * Wraps an app-install native ad in NativeAdData. It passes text, images, store and rating
 * straight through, and reads age and votes from the ad's extras. bindTo and the visibility
 * methods select the install-ad side of the holder.
 */
package ru.pelraro.fragments.adapter.nativead;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

import java.util.List;

import ru.pelraro.fragments.adapter.AdAdapter;

public class NativeAppInstallAdWrapper implements NativeAdData {

    @NonNull
    private final NativeAppInstallAd ad;

    public NativeAppInstallAdWrapper(@NonNull NativeAppInstallAd ad) {
        this.ad = ad;
    }

    @Override
    public CharSequence getHeadline() {
        return ad.getHeadline();
    }

    @Override
    public CharSequence getBody() {
        return ad.getBody();
    }

    @Override
    public CharSequence getCallToAction() {
        return ad.getCallToAction();
    }

    @Override
    public List<NativeAd.Image> getImages() {
        return ad.getImages();
    }

    @Nullable
    @Override
    public Uri getIconUri() {
        // The ad's icon is preferred. Without one, the first image is used. Without any images,
        // the result is null.
        Uri uri = null;
        List<NativeAd.Image> images = getImages();
        if (ad.getIcon() != null) {
            uri = ad.getIcon().getUri();
        } else if (images != null && images.size() > 0) {
            uri = images.get(0).getUri();
        }
        return uri;
    }

    @Override
    public CharSequence getStore() {
        return ad.getStore();
    }

    @Override
    public double getStarRating() {
        return ad.getStarRating();
    }

    @Override
    public String getAge() {
        // Defaults to an empty string when the extras have no "age" entry.
        return ad.getExtras().getString("age", "");
    }

    @Override
    public int getVotes() {
        // Defaults to 0 when the extras have no "votes" entry.
        return ad.getExtras().getInt("votes", 0);
    }

    @Override
    public <T extends AdAdapter.AdViewHolder> void bindTo(T content, AdBinder<T> binder) {
        // Dispatches to the app-install branch of the binder.
        binder.bindAppInstall(content, ad);
    }

    @Override
    public void applyVisibility(AdAdapter.AdViewHolder content) {
        // The install view is VISIBLE and the content view GONE, so only the install layout takes
        // space.
        content.installAdView.setVisibility(View.VISIBLE);
        content.contentAdView.setVisibility(View.GONE);
    }

    @Override
    public String toDebugString() {
        // Builds newline-separated key and value lines. The first four come through the interface
        // getters; the rest, including price, come straight from the ad. Headline and body
        // therefore appear twice.
        StringBuilder sb = new StringBuilder();
        sb.append("subject: ").append(getHeadline()).append('\n');
        sb.append("body: ").append(getBody()).append('\n');
        sb.append("btnTitle: ").append(getCallToAction()).append('\n');
        sb.append("iconUrl: ").append(getIconUri()).append('\n');
        sb.append("headline: ").append(ad.getHeadline()).append('\n');
        sb.append("body: ").append(ad.getBody()).append('\n');
        sb.append("starRating: ").append(ad.getStarRating()).append('\n');
        sb.append("price: ").append(ad.getPrice()).append('\n');
        sb.append("store: ").append(ad.getStore());
        return sb.toString();
    }

    @Override
    public ViewGroup getContainer(AdAdapter.AdViewHolder content) {
        return content.installAdView;
    }
}
