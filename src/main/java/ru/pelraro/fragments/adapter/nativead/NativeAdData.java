/*
 * Common read surface over two kinds of native ad. Callers read text, images, icon and rating
 * fields without knowing the ad kind. For binding they pass an AdBinder to bindTo, which calls
 * back the method matching the wrapped ad's kind. applyVisibility and getContainer pick which of
 * the holder's two ad views is shown and used.
 */
package ru.pelraro.fragments.adapter.nativead;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.List;

import ru.pelraro.fragments.adapter.AdAdapter;

public interface NativeAdData {

    CharSequence getHeadline();

    CharSequence getBody();

    CharSequence getCallToAction();

    List<NativeAd.Image> getImages();

    @Nullable
    Uri getIconUri();

    CharSequence getStore();

    double getStarRating();

    String getAge();

    int getVotes();

    <T extends AdAdapter.AdViewHolder> void bindTo(T content, AdBinder<T> binder);

    /**
     * Shows the view for this ad's kind and hides the other one.
     */
    void applyVisibility(AdAdapter.AdViewHolder content);

    String toDebugString();

    /**
     * Returns the holder view that belongs to this ad's kind.
     */
    ViewGroup getContainer(AdAdapter.AdViewHolder content);

    /**
     * Visitor-style callback: each wrapper calls exactly one of these two methods with its
     * concrete ad.
     */
    public static interface AdBinder<T extends AdAdapter.AdViewHolder> {

        void bindAppInstall(T content, NativeAppInstallAd ad);

        void bindContent(T content, NativeContentAd ad);
    }

}
