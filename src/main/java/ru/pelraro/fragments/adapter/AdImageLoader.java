/*
 * Loads ad images into ImageViews through the default MailImageLoader cache, fetching each image
 * with the ad's own AvatarDownloader. Subclasses are ItemHandlers for one ad holder type and call
 * these helpers from their binding code. Avatars get a fixed placeholder drawable, while plain and
 * titled images get none.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.ImageLoaderRepository;
import ru.pelraro.util.bitmapfun.upgrade.AvatarDownloader;
import ru.pelraro.util.bitmapfun.upgrade.ImageViewTarget;
import ru.pelraro.util.bitmapfun.upgrade.ImageViewWithTitleTarget;
import ru.pelraro.util.bitmapfun.upgrade.MailImageLoader;

public abstract class AdImageLoader<T extends AdAdapter.AdHolder> implements ItemHandler<T> {

    void loadAvatar(ImageView imageView, String imageUrl, AvatarDownloader avatarDownloader) {
        loadImageInternal(imageView, imageUrl, avatarDownloader, true);
    }

    void loadImage(ImageView imageView, String imageUrl, AvatarDownloader avatarDownloader) {
        loadImageInternal(imageView, imageUrl, avatarDownloader, false);
    }

    /**
     * Both package-level image helpers end here, and the flag only decides whether the avatar_ad
     * drawable is shown before the download completes. The view's current height is passed as the
     * requested size, so a view that has not been laid out yet passes 0.
     */
    private void loadImageInternal(ImageView imageView, String imageUrl, AvatarDownloader avatarDownloader, boolean makePlaceholder) {
        Context context = imageView.getContext();
        MailImageLoader mImageLoader = ImageLoaderRepository.from(context).getDefaultCache();
        ImageViewTarget imageViewTarget = new ImageViewTarget(imageView);
        if (makePlaceholder) {
            imageViewTarget.setPlaceholder(R.drawable.avatar_ad);
        }
        mImageLoader.loadWithDownloader(context, imageViewTarget, imageUrl, imageView.getHeight(), avatarDownloader);
    }

    /**
     * Same flow as loadImageInternal, except that the target also receives the title TextView and
     * no placeholder is set.
     */
    void loadImageWithTitle(ImageView imageView, String imageUrl, TextView titleView, AvatarDownloader avatarDownloader) {
        Context context = imageView.getContext();
        ImageLoaderRepository mImageLoader = ImageLoaderRepository.from(context);
        ImageViewWithTitleTarget imageViewTarget = new ImageViewWithTitleTarget(imageView, titleView);
        mImageLoader.getDefaultCache().loadWithDownloader(context, imageViewTarget, imageUrl, imageView.getHeight(), avatarDownloader);
    }

}
