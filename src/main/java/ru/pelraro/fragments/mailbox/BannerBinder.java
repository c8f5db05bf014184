/*
 * Subclasses read the banner's views from the holder given at construction and attach click
 * handling in bindViews.
 */
package ru.pelraro.fragments.mailbox;

/**
 * Decides which views of a banner take clicks.
 */
public abstract class BannerBinder {

    protected final BannerHolder bannerHolder;

    public BannerBinder(BannerHolder bannerHolder) {
        this.bannerHolder = bannerHolder;
    }

    public abstract void bindViews();
}
