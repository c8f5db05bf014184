package ru.pelraro.util.bitmapfun.upgrade;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import ru.pelraro.filemanager.loader.LoadedImage;
import ru.pelraro.filemanager.thumbnails.RotatedBitmapDrawable;

/**
 * Puts the image into an image view; the placeholder (a bitmap or a drawable resource) shows
 * while loading and when loading fails.
 */
public class ImageViewTarget extends ImageTarget {
    private Bitmap mPlaceholder;
    private int mPlaceholderResId;

    public ImageViewTarget(ImageView view) {
        super(view);
    }

    public void setPlaceholder(Bitmap placeholder) {
        mPlaceholder = placeholder;
    }

    public void setPlaceholder(@DrawableRes int placeholderResId) {
        mPlaceholderResId = placeholderResId;
    }

    @Nullable
    @Override
    public Bitmap getPlaceholder() {
        return mPlaceholder;
    }

    @Override
    public void showDrawable(BitmapFetcher.AsyncDrawable drawable) {
        ImageView view = getImageView();
        if (view != null) {
            if (mPlaceholder == null && mPlaceholderResId != 0) {
                view.setImageResource(mPlaceholderResId);
            } else {
                view.setImageDrawable(drawable);
            }
        }
    }

    @Override
    public void onBitmapReady(RotatedBitmapDrawable drawable) {
        onImageLoaded(drawable);
    }

    public void onImageLoaded(LoadedImage result) {
        ImageView view = getImageView();
        if (view != null) {
            if (result instanceof Drawable) {
                view.setImageDrawable((Drawable) result);
            } else {
                view.setImageBitmap(result.getBitmap());
            }
        }
    }

    @Override
    public void showError() {
        ImageView view = getImageView();
        if (view != null) {
            if (mPlaceholder != null) {
                view.setImageBitmap(mPlaceholder);
            } else if (mPlaceholderResId != 0) {
                view.setImageResource(mPlaceholderResId);
            }
        }
    }
}
