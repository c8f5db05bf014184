/*
 * A plain holder filled through its setters and add methods; only the main banner list can be read
 * back.
 */
package ru.pelraro.fragments.adapter;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of app-wall banners; sub-banners are kept apart from the main ones.
 */
public class AppwallSection {

    private String title;
    private boolean highlighted;
    private final List<NativeAppwallBanner> banners = new ArrayList<>();
    private final List<NativeAppwallBanner> subBanners = new ArrayList<>();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Duplicates and the order of adding are both kept.
     */
    public void addBanner(NativeAppwallBanner banner) {
        banners.add(banner);
    }

    public void addSubBanner(NativeAppwallBanner banner) {
        subBanners.add(banner);
    }

    /**
     * Returns the live list, not a copy, so changes made through it change the section.
     */
    public List<NativeAppwallBanner> getBanners() {
        return banners;
    }
}
