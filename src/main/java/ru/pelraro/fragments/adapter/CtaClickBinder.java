/*
 * Configures one banner's call-to-action button in chained steps: of() wraps the banner, setText
 * and setClickListener fill in the parts, and bind applies them to a holder's ctaButton.
 */
package ru.pelraro.fragments.adapter;

import android.support.annotation.NonNull;
import android.view.View;

import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.AdvertisingBanner;

/**
 * The banner's call-to-action button: its text, whether the provider shows it, and its click.
 */
public class CtaClickBinder implements ItemHandler<AdAdapter.AdViewHolder> {

    private final AdvertisingBanner banner;
    /**
     * Both stay null until their setters run; bind then passes null straight to the button.
     */
    private String text;
    private View.OnClickListener clickListener;

    private CtaClickBinder(AdvertisingBanner banner) {
        this.banner = banner;
    }

    public static CtaClickBinder of(@NonNull AdvertisingBanner banner) {
        return new CtaClickBinder(banner);
    }

    public CtaClickBinder setText(String text) {
        this.text = text;
        return this;
    }

    public CtaClickBinder setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public void bind(@NonNull AdAdapter.AdViewHolder holder) {
        AdsProvider provider = banner.getCurrentProvider();
        holder.ctaButton.setText(text);
        // The provider is read at bind time, not at construction; with no current provider the
        // button stays visible.
        holder.ctaButton.setVisibility(provider == null || provider.isCtaVisible() ? View.VISIBLE : View.GONE);
        holder.ctaButton.setOnClickListener(clickListener);
    }
}
