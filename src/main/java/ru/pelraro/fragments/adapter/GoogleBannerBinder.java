/*
 * Drives a Google native ad inside a banner row. The first bind without an ad hides the row and
 * starts an AdLoader request for the current provider's placement id. Either ad kind arrives
 * through onLoaded, which stores the wrapper and tells the load listener; a failure only tells the
 * listener. Once an ad is present, a bind registers the CTA and click binders a single time, then
 * reports the ad's headline, body and call-to-action to onBannerBound.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.ArrayList;

import ru.pelraro.fragments.adapter.ads.NativeAdWrapper;
import ru.pelraro.fragments.adapter.banner.CtaBinder;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;

/**
 * A banner whose content is a Google native ad (app install or content), loaded by the provider's
 * placement id when the banner is first bound with this provider current; the load result goes
 * to the load listener.
 */
public class GoogleBannerBinder extends BaseAdvertisingBannerItem {

    private final AdLoadListener loadListener;
    private NativeAdWrapper nativeAd;
    /**
     * Set once the binders are registered, so rebinding does not add them again.
     */
    private boolean bindingsInitialized;
    /**
     * Set when a request starts and never cleared, so each instance sends at most one request,
     * even after a failure.
     */
    private boolean loading;

    public GoogleBannerBinder(Context context, AdvertisingBanner banner, Advertising.Location location, AdLoadListener loadListener) {
        super(context, banner, location);
        this.loadListener = loadListener;
    }

    public static String getPlacementId(AdsProvider provider) {
        return provider.getPlacementId();
    }

    private void load() {
        loading = true;
        new AdLoader.Builder(getContext(), getPlacementId(getCurrentProvider()))
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        onLoaded(new NativeAdWrapper(ad));
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        onLoaded(new NativeAdWrapper(ad));
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        loadListener.onAdFailed();
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * Both ad kinds end here, and isLoaded turns true from this point.
     */
    private void onLoaded(NativeAdWrapper ad) {
        nativeAd = ad;
        loadListener.onAdLoaded();
    }

    @Override
    public boolean isLoaded() {
        return nativeAd != null;
    }

    @Override
    public boolean isClickable() {
        return isLoaded();
    }

    @Override
    protected void onBind() {
        super.onBind();
        AdAdapter.AdViewHolder holder = getViewHolder();
        if (!isLoaded()) {
            // Hiding the row keeps an empty banner off screen while the ad is missing.
            holder.itemView.setVisibility(View.GONE);
            if (!loading) {
                load();
            }
            return;
        }
        holder.resetViews();
        if (!bindingsInitialized) {
            getViewBinders().register(AdAdapter.AdViewHolder.class, CtaBinder.of(getBanner(), getContext()));
            getClickBinders().addHandler(AdAdapter.AdViewHolder.class, NativeAdBinder.create(nativeAd))
                    .addHandler(AdAdapter.BannerViewHolder.class, AdvertisingBannerBinder.create(nativeAd).setBanner(getBanner()))
                    .addHandler(AdAdapter.AdLogoViewHolder.class, new AdLogoIconBinder());
            bindingsInitialized = true;
        }
        // Each field is passed with its label; a missing text reaches appendField as null, through
        // toString below.
        ArrayList<String> fields = new ArrayList<>();
        appendField(fields, toString(nativeAd.getHeadline()), "headline");
        appendField(fields, toString(nativeAd.getBody()), "body");
        appendField(fields, toString(nativeAd.getCallToAction()), "callToAction");
        onBannerBound(holder, "Google", TextUtils.join(",", fields), getPlacementId(getCurrentProvider()));
    }

    private static String toString(CharSequence text) {
        return text != null ? text.toString() : null;
    }
}
