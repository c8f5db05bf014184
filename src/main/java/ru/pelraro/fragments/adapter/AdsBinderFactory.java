/*
 * Picks, per ad network, the item that shows one banner: each nested factory overrides the one
 * abstract method and returns a new item for the banner, its location and the row's listeners. The
 * two native-content networks both return a NativeAdBannerItem built with the activity. The Google
 * factory returns a GoogleBannerBinder that takes the load listener instead. The two networks
 * without an SDK share a private item that always reports itself neither available nor loaded. The
 * factories hold no fields, so each Serializable subclass only pins its own serialVersionUID.
 */
package ru.pelraro.fragments.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import java.io.Serializable;

import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;

/**
 * Builds the banner item of one ad provider type.
 */
public abstract class AdsBinderFactory implements Serializable {

    private static final long serialVersionUID = 2311856049437816581L;

    /**
     * Returns a new item on every call. Only the Google factory passes loadListener on, and only
     * the native factories pass the activity, which may be null.
     */
    public abstract BaseAdvertisingBannerItem createBannerBinder(Context context, @Nullable Activity activity, AdvertisingBanner banner,
                                                                 Advertising.Location location, AdLoadListener loadListener);

    /**
     * Banners whose content the mail server sends with the banner.
     */
    public static class PubNative extends AdsBinderFactory {
        private static final long serialVersionUID = -2719373914446183125L;

        @Override
        public BaseAdvertisingBannerItem createBannerBinder(Context context, @Nullable Activity activity, AdvertisingBanner banner,
                                                            Advertising.Location location, AdLoadListener loadListener) {
            // The load listener is not passed on; the base item's isLoaded answers true unless the
            // item overrides it.
            return new NativeAdBannerItem(context, activity, banner, location);
        }
    }

    /**
     * The ads network's native banners; their content also comes with the banner.
     */
    public static class MyTarget extends AdsBinderFactory {
        private static final long serialVersionUID = 6412219519937431652L;

        @Override
        public BaseAdvertisingBannerItem createBannerBinder(Context context, @Nullable Activity activity, AdvertisingBanner banner,
                                                            Advertising.Location location, AdLoadListener loadListener) {
            // Same item as the PubNative factory; the two networks differ only in the factory
            // type.
            return new NativeAdBannerItem(context, activity, banner, location);
        }
    }

    /**
     * Native ads loaded from Google Mobile Ads by the provider's placement id.
     */
    public static class Google extends AdsBinderFactory {
        private static final long serialVersionUID = -4160474213409356215L;

        @Override
        public BaseAdvertisingBannerItem createBannerBinder(Context context, @Nullable Activity activity, AdvertisingBanner banner,
                                                            Advertising.Location location, AdLoadListener loadListener) {
            // Unlike the native factories, the activity is not passed, and the load listener is
            // handed to the item.
            return new GoogleBannerBinder(context, banner, location, loadListener);
        }
    }

    /**
     * No SDK of this network is in the build: its providers are skipped by the mediation.
     */
    public static class Facebook extends AdsBinderFactory {
        private static final long serialVersionUID = 8203744512906150419L;

        @Override
        public BaseAdvertisingBannerItem createBannerBinder(Context context, @Nullable Activity activity, AdvertisingBanner banner,
                                                            Advertising.Location location, AdLoadListener loadListener) {
            return new UnavailableBannerItem(context, banner, location);
        }
    }

    /**
     * No SDK of this network is in the build: its providers are skipped by the mediation.
     */
    public static class Flurry extends AdsBinderFactory {
        private static final long serialVersionUID = -1838202945813359957L;

        @Override
        public BaseAdvertisingBannerItem createBannerBinder(Context context, @Nullable Activity activity, AdvertisingBanner banner,
                                                            Advertising.Location location, AdLoadListener loadListener) {
            return new UnavailableBannerItem(context, banner, location);
        }
    }

    /**
     * Keeps the base binding and click behaviour, but through the two overrides below
     * isBannerVisible is always false, since that check requires isLoaded.
     */
    private static class UnavailableBannerItem extends BaseAdvertisingBannerItem {
        UnavailableBannerItem(Context context, AdvertisingBanner banner, Advertising.Location location) {
            super(context, banner, location);
        }

        @Override
        public boolean isAvailable() {
            return false;
        }

        @Override
        public boolean isLoaded() {
            return false;
        }
    }
}
