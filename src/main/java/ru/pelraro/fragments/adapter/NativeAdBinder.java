/*
 * Fills a native ad row's headline, body and call-to-action text from the wrapper. It then passes
 * itself to the wrapper's dispatch as the callback. The install or content ad view of the matching
 * kind then registers those three views and receives the ad.
 */
package ru.pelraro.fragments.adapter;

import android.support.annotation.NonNull;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import ru.pelraro.fragments.adapter.ads.NativeAdWrapper;

public class NativeAdBinder implements NativeAdWrapper.Callback, ItemHandler<AdAdapter.AdViewHolder> {


    @NonNull
    private final NativeAdWrapper adProvider;


    public static NativeAdBinder create(@NonNull NativeAdWrapper adProvider) {
        return new NativeAdBinder(adProvider);
    }

    private NativeAdBinder(@NonNull NativeAdWrapper adProvider) {
        this.adProvider = adProvider;
    }

    @Override
    public void bind(@NonNull AdAdapter.AdViewHolder holder) {
        holder.headlineView.setText(adProvider.getHeadline());
        holder.bodyView.setText(adProvider.getBody());
        holder.callToActionView.setText(adProvider.getCallToAction());
        // Texts are set before dispatch, so they are in place when the views are registered with
        // the ad view.
        adProvider.dispatch(holder, this);
    }

    @Override
    public void bindInstallAd(AdAdapter.AdViewHolder holder, NativeAppInstallAd ad) {
        NativeAppInstallAdView view = holder.installAdView;
        view.setHeadlineView(holder.headlineView);
        view.setBodyView(holder.bodyView);
        view.setCallToActionView(holder.callToActionView);
        // The ad is set once the asset views are registered, so they are tracked.
        view.setNativeAd(ad);
    }

    @Override
    public void bindContentAd(AdAdapter.AdViewHolder holder, NativeContentAd ad) {
        NativeContentAdView view = holder.contentAdView;
        view.setHeadlineView(holder.headlineView);
        view.setBodyView(holder.bodyView);
        view.setCallToActionView(holder.callToActionView);
        // As with install ads, setNativeAd comes last, after the headline, body and call-to-action
        // views are registered.
        view.setNativeAd(ad);
    }
}
