/*
 * Callbacks an interstitial controller uses to report its load result and close.
 */
package ru.pelraro.fragments.mailbox;

/**
 * Screen that waits for an interstitial ad to load.
 */
public interface InterstitialHost {

    void onInterstitialLoaded();

    void onInterstitialFailed();

    void onInterstitialClosed();
}
