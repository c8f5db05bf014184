package ru.pelraro.utils.ads.interstitial;

/**
 * An activity that shows a full-screen ad and is told when the ad opens and closes.
 */
public interface AdActivityListener {
    void onAdOpened();

    void onAdClosed();
}
