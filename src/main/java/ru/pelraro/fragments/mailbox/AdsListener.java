/*
 * One callback delivering the loaded app-wall banners, grouped into sections.
 */
package ru.pelraro.fragments.mailbox;

import java.util.List;

import ru.pelraro.fragments.adapter.AppwallSection;

/**
 * Receives the app-wall banners, by section.
 */
public interface AdsListener {

    void onAdsLoaded(List<AppwallSection> sections);
}
