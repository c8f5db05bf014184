/*
 * A one-method callback; implementers remove the banners already placed in the list.
 */
package ru.pelraro.fragments.adapter;

/**
 * Told when ads are switched off for the list, so inserted banners go away.
 */
public interface AdsListener {
    void onAdsDisabled();
}
