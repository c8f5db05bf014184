/*
 * Binds an ad avatar in two steps: it draws a border in the current provider's color, then starts
 * an image load for a configurable key into the avatar view. Until the load completes, the view
 * shows the ad-avatar placeholder. The downloader that fetches the image is taken from the
 * provider's type, so each provider type supplies its own fetch logic.
 */
package ru.pelraro.fragments.adapter.banner;

import android.content.Context;
import android.support.annotation.NonNull;

import com.my.mail.R;

import ru.pelraro.ImageLoaderRepository;
import ru.pelraro.fragments.adapter.AdAdapter;
import ru.pelraro.fragments.adapter.AvatarBorder;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.util.bitmapfun.upgrade.ImageViewTarget;
import ru.pelraro.util.bitmapfun.upgrade.MailImageLoader;

public class AvatarBannerBinder implements BannerBinder<AdAdapter.AvatarViewHolder> {

    @NonNull
    private final AdvertisingBanner banner;
    /**
     * Passed unchanged to the loader as the image key unless setImageKey replaces it.
     */
    private String imageKey = "";

    private AvatarBannerBinder(@NonNull AdvertisingBanner banner) {
        this.banner = banner;
    }

    public static AvatarBannerBinder of(@NonNull AdvertisingBanner banner) {
        return new AvatarBannerBinder(banner);
    }

    public AvatarBannerBinder setImageKey(@NonNull String imageKey) {
        this.imageKey = imageKey;
        return this;
    }

    /**
     * The border is applied before the load so it is in place no matter when the image arrives.
     */
    @Override
    public void bind(AdAdapter.AvatarViewHolder holder) {
        applyBorder(holder);
        loadAvatar(holder);
    }

    private void applyBorder(AdAdapter.AvatarViewHolder holder) {
        AvatarBorder.create(holder.avatar, getProvider().getAvatarBorderColor())
                .apply();
    }

    /**
     * The view's current height is passed as the requested size, and the downloader comes from the
     * provider type. The placeholder is set on the target before the load call so it is in place
     * when loading starts.
     */
    private void loadAvatar(AdAdapter.AvatarViewHolder holder) {
        Context context = holder.itemView.getContext();
        MailImageLoader loader = ImageLoaderRepository.from(context).getDefaultCache();
        final ImageViewTarget target = new ImageViewTarget(holder.avatar);
        target.setPlaceholder(R.drawable.avatar_ad);
        loader.loadWithDownloader(context, target, imageKey,
                holder.avatar.getHeight(), getProvider().getType().getAvatarDownloader());
    }

    /**
     * Read on every use, so the border and the downloader both follow the banner's provider at
     * bind time.
     */
    private AdsProvider getProvider() {
        return banner.getCurrentProvider();
    }
}
