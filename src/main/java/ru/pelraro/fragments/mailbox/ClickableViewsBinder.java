/*
 * Makes the banner's root view its only click target. The root gets the holder's click listener,
 * and the button, title and subtitle are made non-clickable so they do not consume taps.
 */
package ru.pelraro.fragments.mailbox;

public class ClickableViewsBinder extends BannerBinder {

    public ClickableViewsBinder(BannerHolder adapterHolder) {
        super(adapterHolder);
    }

    @Override
    public void bindViews() {
        bannerHolder.getRootView().setOnClickListener(bannerHolder.getClickHandler().createClickListener());
        bannerHolder.getButtonView().setOnClickListener(null);
        bannerHolder.getButtonView().setClickable(false);
        bannerHolder.getTitleView().setClickable(false);
        bannerHolder.getSubtitleView().setClickable(false);

    }
}
