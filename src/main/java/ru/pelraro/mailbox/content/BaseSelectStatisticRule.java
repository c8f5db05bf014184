/*
 * Rules that turn a BannersContent into tracking URLs for one action type. Each subclass picks raw
 * URL strings in getStatistic, and apply wraps them into AdvertisingUrl objects through
 * AdvertisingFactory. ExternalProviderError reads one banner chosen by id. BannersAction reads the
 * providers named by id and their banners. InjectFail reads the content's own statistics, but only
 * when there are too few messages.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Selects the tracking urls of a banners content for an action type.
 */
public abstract class BaseSelectStatisticRule implements SelectStatisticRule<AdvertisingUrl, BannersContent> {

    /**
     * Every subclass filters tracking URLs by this type through
     * AdvertisingFactory.getTrackingUrlsByType.
     */
    protected AdsStatistic.ActionType mActionType;

    public BaseSelectStatisticRule(AdsStatistic.ActionType actionType) {
        mActionType = actionType;
    }

    @Override
    public Collection<AdvertisingUrl> apply(BannersContent content) {
        // An empty array from getStatistic gives an empty collection here.
        return new AdvertisingFactory().createCollection(getStatistic(content));
    }

    public AdsStatistic.ActionType getActionType() {
        return mActionType;
    }

    protected abstract String[] getStatistic(final BannersContent content);

    public static class ExternalProviderError extends BaseSelectStatisticRule {

        private final long mBannerId;

        public ExternalProviderError(long bannerId) {
            super(AdsStatistic.ActionType.EXTERNAL_PROVIDER_ERROR);
            mBannerId = bannerId;
        }

        /**
         * The urls of the banner with that id among the content's banners; none when the content
         * has no such banner.
         */
        @Override
        protected String[] getStatistic(final BannersContent content) {
            Collection<AdvertisingBanner> banners = content.getBanners();
            if (banners != null) {
                for (AdvertisingBanner banner : banners) {
                    Long id = banner.getId();
                    // Compares by unboxed value; banners without an id are skipped, and only the
                    // first banner with a matching id is used.
                    if (id != null && id == mBannerId) {
                        List<String> urlsByType = new AdvertisingFactory().getTrackingUrlsByType(banner.getStatistics(), mActionType);
                        return getUrlsArray(urlsByType);
                    }
                }
            }
            return new String[]{};
        }
    }

    public static class BannersAction extends BaseSelectStatisticRule {

        private final Collection<Long> mAdsProviders;

        /**
         * @param providerIds ids of the providers (AdsProvider.getId) whose urls, and their
         *                    banners' urls, are selected
         */
        public BannersAction(Collection<Long> providerIds, AdsStatistic.ActionType type) {
            super(type);
            mAdsProviders = providerIds;
        }

        public Collection<Long> getAdsProviders() {
            return mAdsProviders;
        }

        @Override
        protected String[] getStatistic(final BannersContent content) {

            // Copies the banners into a list; a null banners collection makes this constructor
            // throw NullPointerException.
            List<AdvertisingBanner> advertisingBanners = new ArrayList<>(content.getBanners());

            // A LinkedHashSet drops repeats and keeps first-seen order. For example, provider URLs
            // [a, b] then banner URLs [b, c] give [a, b, c]. A banner with two matching providers
            // adds its own URLs only once.
            Set<String> urlsArray = new LinkedHashSet<>();
            AdvertisingFactory factory = new AdvertisingFactory();
            for (AdvertisingBanner banner : advertisingBanners) {
                Collection<AdsProvider> adsProviders = banner.getAdsProviders();

                for (AdsProvider adsProvider : adsProviders) {
                    // The ids are Long, so a provider whose id is not among providerIds
                    // contributes nothing, and neither does its banner through it.
                    if (mAdsProviders.contains(adsProvider.getId())) {
                        urlsArray.addAll(getUrlsByType(factory, adsProvider.getStatistic()));
                        urlsArray.addAll(getUrlsByType(factory, banner.getStatistics()));
                    }
                }
            }

            return urlsArray.toArray(new String[urlsArray.size()]);
        }

        protected List<String> getUrlsByType(AdvertisingFactory factory, Collection<AdsStatistic> statistic) {
            return factory.getTrackingUrlsByType(statistic, mActionType);
        }
    }

    public static class InjectFail extends BaseSelectStatisticRule {
        private final int mMailMessagesCount;

        public InjectFail(int mailMessagesCount) {
            super(AdsStatistic.ActionType.INJECT_MIN_LETTER_ERROR);
            mMailMessagesCount = mailMessagesCount;
        }

        @Override
        protected String[] getStatistic(final BannersContent content) {
            Collection<AdsStatistic> statistic = content.getStatistics();
            List<String> urlsByType = new AdvertisingFactory().getTrackingUrlsByType(statistic, mActionType);
            // URLs are returned only when the count is strictly below the minimum. With a minimum
            // of 3, a count of 2 yields the URLs, while 3 yields none. A content without settings
            // throws NullPointerException here.
            return (mMailMessagesCount < content.getSettings().getLetterInjectionMin()) ? getUrlsArray(urlsByType) : new String[]{};
        }
    }

    @NonNull
    private static String[] getUrlsArray(final List<String> urlsByType) {
        return urlsByType.toArray(new String[urlsByType.size()]);
    }
}
