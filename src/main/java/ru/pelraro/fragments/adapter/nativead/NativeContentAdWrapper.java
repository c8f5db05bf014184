/*
 * Wraps a content native ad in NativeAdData. It passes text and images through and reads age from
 * the extras. Store, star rating and votes return fixed empty or zero values because this ad kind
 * does not supply them here. bindTo and the visibility methods select the content side of the
 * holder.
 */
package ru.pelraro.fragments.adapter.nativead;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.List;

import ru.pelraro.fragments.adapter.AdAdapter;

public class NativeContentAdWrapper implements NativeAdData {

    @NonNull
    private final NativeContentAd ad;

    public NativeContentAdWrapper(@NonNull NativeContentAd ad) {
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
        Uri uri = null;
        List<NativeAd.Image> images = getImages();
        // The logo plays the icon's role here. Without a logo, the first image is used. Without
        // any images, the result is null.
        if (ad.getLogo() != null) {
            uri = ad.getLogo().getUri();
        } else if (images != null && images.size() > 0) {
            uri = images.get(0).getUri();
        }
        return uri;
    }

    @Override
    public CharSequence getStore() {
        // Always empty, so any store label bound from this value shows no text.
        return "";
    }

    @Override
    public double getStarRating() {
        // Always 0, so code that reads the rating gets no stars.
        return 0;
    }

    @Override
    public String getAge() {
        return ad.getExtras().getString("age", "");
    }

    @Override
    public int getVotes() {
        // Always 0 for this ad kind.
        return 0;
    }

    @Override
    public <T extends AdAdapter.AdViewHolder> void bindTo(T content, AdBinder<T> binder) {
        // Dispatches to the content branch of the binder.
        binder.bindContent(content, ad);
    }

    @Override
    public void applyVisibility(AdAdapter.AdViewHolder content) {
        // The mirror of the install wrapper: the content view is VISIBLE and the install view
        // GONE.
        content.installAdView.setVisibility(View.GONE);
        content.contentAdView.setVisibility(View.VISIBLE);
    }

    @Override
    public String toDebugString() {
        // Same leading lines as the install wrapper, then the advertiser in place of rating, price
        // and store.
        StringBuilder sb = new StringBuilder();
        sb.append("subject: ").append(getHeadline()).append('\n');
        sb.append("body: ").append(getBody()).append('\n');
        sb.append("btnTitle: ").append(getCallToAction()).append('\n');
        sb.append("iconUrl: ").append(getIconUri()).append('\n');
        sb.append("headline: ").append(ad.getHeadline()).append('\n');
        sb.append("body: ").append(ad.getBody()).append('\n');
        sb.append("advertiser: ").append(ad.getAdvertiser());
        return sb.toString();
    }

    @Override
    public ViewGroup getContainer(AdAdapter.AdViewHolder content) {
        return content.contentAdView;
    }
}
