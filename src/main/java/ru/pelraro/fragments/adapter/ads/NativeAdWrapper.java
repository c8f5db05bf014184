/*
 * Wraps exactly one of two Google native ad kinds so the ad adapter can read headline, body,
 * images and the rest without asking which kind arrived. Every getter tests the install ad first
 * and otherwise reads the content ad, and dispatch routes binding to the callback method for the
 * wrapped kind.
 */
package ru.pelraro.fragments.adapter.ads;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.List;

import ru.pelraro.fragments.adapter.AdAdapter;

/**
 * One loaded Google native ad, app-install or content, read through the same getters; dispatch
 * hands it to the callback method of its kind.
 */
public class NativeAdWrapper {

    /**
     * The constructor used sets one of these two fields and leaves the other null.
     */
    private final NativeAppInstallAd installAd;
    private final NativeContentAd contentAd;

    public NativeAdWrapper(NativeAppInstallAd installAd) {
        this.installAd = installAd;
        this.contentAd = null;
    }

    public NativeAdWrapper(NativeContentAd contentAd) {
        this.installAd = null;
        this.contentAd = contentAd;
    }

    public CharSequence getHeadline() {
        return installAd != null ? installAd.getHeadline() : contentAd.getHeadline();
    }

    public CharSequence getBody() {
        return installAd != null ? installAd.getBody() : contentAd.getBody();
    }

    public CharSequence getCallToAction() {
        return installAd != null ? installAd.getCallToAction() : contentAd.getCallToAction();
    }

    public List<NativeAd.Image> getImages() {
        return installAd != null ? installAd.getImages() : contentAd.getImages();
    }

    /**
     * The app icon of an install ad, the advertiser's logo of a content ad; null without one.
     */
    public Uri getIcon() {
        NativeAd.Image image = installAd != null ? installAd.getIcon() : contentAd.getLogo();
        return image != null ? image.getUri() : null;
    }

    /**
     * Content ads always get 0 here, as does an install ad whose star rating is null.
     */
    public double getStarRating() {
        Number rating = installAd != null ? installAd.getStarRating() : null;
        return rating != null ? rating.doubleValue() : 0;
    }

    /**
     * The count is the int under "votes" in the ad's extras; missing extras or a missing key give
     * 0.
     */
    public int getRatingCount() {
        Bundle extras = installAd != null ? installAd.getExtras() : contentAd.getExtras();
        return extras != null ? extras.getInt("votes", 0) : 0;
    }

    /**
     * Price and store exist only for install ads; content ads always give null.
     */
    public CharSequence getPrice() {
        return installAd != null ? installAd.getPrice() : null;
    }

    public CharSequence getStore() {
        return installAd != null ? installAd.getStore() : null;
    }

    /**
     * Exactly one callback method runs per call, chosen by which field is set.
     */
    public <T extends AdAdapter.AdViewHolder> void dispatch(T holder, Callback<T> callback) {
        if (installAd != null) {
            callback.bindInstallAd(holder, installAd);
        } else {
            callback.bindContentAd(holder, contentAd);
        }
    }

    public interface Callback<T extends AdAdapter.AdViewHolder> {
        void bindInstallAd(T holder, NativeAppInstallAd ad);

        void bindContentAd(T holder, NativeContentAd ad);
    }
}
