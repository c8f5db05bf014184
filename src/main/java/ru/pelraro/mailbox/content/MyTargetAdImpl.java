/*
 * Adapts a NativeAd to the app's ad interface. Each getter reads the banner from the wrapped ad
 * again on every call, and registerView hands the view and its clickable children to the ad.
 * Instances are built only through from(), because the constructor is private.
 */
package ru.pelraro.mailbox.content;

import android.view.View;

import com.my.target.nativeads.NativeAd;

import java.util.List;

import ru.pelraro.util.bitmapfun.upgrade.AvatarDownloader;

public class MyTargetAdImpl implements InteractedMyTargetAd {

    private final NativeAd mNativeAd;

    private MyTargetAdImpl(NativeAd nativeAd) {
        mNativeAd = nativeAd;
    }

    @Override
    public String getImageUrl() {
        return mNativeAd.getBanner().getImage().getUrl();
    }

    /**
     * Ignores the wrapped ad and returns the downloader of AdsProvider.Type.RB_SERVER_BIG.
     */
    @Override
    public AvatarDownloader getAvatarDownloader() {
        return AdsProvider.Type.RB_SERVER_BIG.getAvatarDownloader();
    }

    @Override
    public CharSequence getDescription() {
        return mNativeAd.getBanner().getDescription();
    }

    @Override
    public String getTitle() {
        return mNativeAd.getBanner().getTitle();
    }

    @Override
    public double getRating() {
        return mNativeAd.getBanner().getRating();
    }

    @Override
    public String getIconUrl() {
        return mNativeAd.getBanner().getIcon().getUrl();
    }

    @Override
    public void registerView(View adView, List<View> clickables) {
        mNativeAd.registerView(adView, clickables);
    }

    @Override
    public CharSequence getCtaTitle() {
        return mNativeAd.getBanner().getCtaText();
    }

    public static MyTargetAdImpl from(NativeAd nativeAd) {
        return new MyTargetAdImpl(nativeAd);
    }
}
