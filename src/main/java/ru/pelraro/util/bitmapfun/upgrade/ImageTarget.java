package ru.pelraro.util.bitmapfun.upgrade;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import ru.pelraro.filemanager.thumbnails.RotatedBitmapDrawable;

/**
 * Where a loaded image goes: the placeholder while loading, the image, or the error.
 * The view is held weakly, so a pending load does not keep it alive.
 */
public abstract class ImageTarget {
    protected final WeakReference<ImageView> viewRef;

    public ImageTarget(ImageView view) {
        viewRef = new WeakReference<>(view);
    }

    @Nullable
    public ImageView getImageView() {
        return viewRef.get();
    }

    /**
     * Shows the drawable that stands for the image while it loads.
     */
    public abstract void showDrawable(BitmapFetcher.AsyncDrawable drawable);

    public abstract void onBitmapReady(RotatedBitmapDrawable drawable);

    public abstract void showError();

    @Nullable
    public abstract Bitmap getPlaceholder();
}
