/*
 * Callback pair through which a banner item reports how its provider's load ended.
 */
package ru.pelraro.fragments.adapter;

/**
 * Told by a banner item whether its provider's ad came or failed.
 */
public interface AdLoadListener {
    void onAdLoaded();

    void onAdFailed();
}
