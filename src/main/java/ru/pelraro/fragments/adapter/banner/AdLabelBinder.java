/*
 * Styles a banner's ad label from the banner's current provider: a highlighted provider gets white
 * text on a badge drawable, any other gets a themed text color and no background. If the banner
 * has no current provider, bind returns without touching the label, so it keeps whatever styling
 * it had.
 */
package ru.pelraro.fragments.adapter.banner;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.my.mail.R;

import ru.pelraro.fragments.adapter.AdAdapter;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.AdvertisingBanner;

public class AdLabelBinder implements BannerBinder<AdAdapter.AdLabelViewHolder> {

    private final AdvertisingBanner banner;
    private final Context context;

    /**
     * Both arguments are stored as given; the context supplies the color and drawable resources
     * used in bind.
     */
    public static AdLabelBinder of(@NonNull AdvertisingBanner banner, @NonNull Context context) {
        return new AdLabelBinder(banner, context);
    }

    private AdLabelBinder(@NonNull AdvertisingBanner banner, @NonNull Context context) {
        this.banner = banner;
        this.context = context;
    }

    @Override
    public void bind(AdAdapter.AdLabelViewHolder holder) {
        // The provider is read at bind time, so each bind reflects the banner's provider at that
        // moment.
        AdsProvider provider = banner.getCurrentProvider();
        if (provider != null) {
            if (provider.isAdLabelHighlighted()) {
                holder.adLabel.setTextColor(Color.WHITE);
                holder.adLabel.setBackground(context.getResources().getDrawable(R.drawable.google_ad_bage_bg));
            } else {
                holder.adLabel.setTextColor(ContextCompat.getColor(context, R.color.big_ad_banner_advertisement_text_color));
                // Clearing the background matters for reused holders, so a badge from an earlier
                // highlighted bind does not remain.
                holder.adLabel.setBackground(null);
            }
        }
    }

}
