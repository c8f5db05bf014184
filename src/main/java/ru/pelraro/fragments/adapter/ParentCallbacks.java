/*
 * Implemented by the banner's host view; both methods are one-way notices with no result.
 */
package ru.pelraro.fragments.adapter;

/**
 * What the view hosting a banner hears from its BannerController: the ad is ready to show, or
 * the banner is finished (every provider failed or it was closed).
 */
public interface ParentCallbacks {
    void onBannerReady();

    void onBannerClosed();
}
