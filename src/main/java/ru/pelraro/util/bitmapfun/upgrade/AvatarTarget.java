/*
 * Shows avatar loads on an ImageView through rounded drawables. It cross-fades from the
 * placeholder to the loaded picture and falls back to an error bitmap. A Boolean view tag keyed by
 * R.drawable.avatar records whether the error picture is on screen; onBitmapReady and showError
 * set it, and showDrawable reads it. While that tag is true, a new load shows the error bitmap
 * instead of the placeholder. Every callback does nothing when viewRef yields no view.
 */
package ru.pelraro.util.bitmapfun.upgrade;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.my.mail.R;

import ru.pelraro.filemanager.thumbnails.RotatedBitmapDrawable;
import ru.pelraro.fragments.view.CrossFadeDrawable;
import ru.pelraro.fragments.view.RoundDrawable;

public class AvatarTarget extends ImageTarget {

    private final Bitmap placeholderBitmap;
    private final Bitmap errorBitmap;
    /**
     * Resource id reused as a tag key. The tag holds true while the error bitmap is shown, and
     * false after a pending or successful load.
     */
    private final int tagKey;

    public AvatarTarget(ImageView view, Bitmap placeholderBitmap, Bitmap errorBitmap) {
        super(view);
        this.placeholderBitmap = placeholderBitmap;
        this.errorBitmap = errorBitmap;
        this.tagKey = R.drawable.avatar;
    }

    @Override
    public void showDrawable(BitmapFetcher.AsyncDrawable drawable) {
        ImageView imageView = viewRef.get();
        if (imageView != null) {
            // In error state, the incoming placeholder drawable is swapped for one showing the
            // error bitmap. That drawable carries the same load task, so a reload keeps the error
            // picture instead of flashing the placeholder.
            if (isTagged(imageView)) {
                BitmapFetcher.LoadTask bitmapWorkerTask = drawable.getBitmapWorkerTask();
                BitmapFetcher.AsyncDrawable errorDrawable = new BitmapFetcher.AsyncDrawable(imageView.getResources(), errorBitmap, bitmapWorkerTask);
                imageView.setImageDrawable(new RoundDrawable(errorDrawable, 0f, 0));
                imageView.setTag(tagKey, true);
            } else {
                imageView.setImageDrawable(drawable);
                imageView.setTag(tagKey, false);
            }
        }
    }

    @Override
    public void onBitmapReady(RotatedBitmapDrawable drawable) {
        ImageView imageView = viewRef.get();
        if (imageView != null) {
            // A drawable without a bitmap counts as a failed load and goes to the error picture.
            if (drawable.getBitmap() == null) {
                showError();
            } else {
                showBitmap(imageView, drawable.getBitmap());
                imageView.setTag(tagKey, false);
            }
        }
    }

    @Override
    public void showError() {
        ImageView imageView = viewRef.get();
        if (imageView != null) {
            showBitmap(imageView, errorBitmap);
            imageView.setTag(tagKey, true);
        }
    }

    @Override
    public Bitmap getPlaceholder() {
        return placeholderBitmap;
    }

    private void showBitmap(ImageView imageView, Bitmap bitmap) {
        // A fade drawable is already installed. It is replaced, without another fade, only when
        // its end bitmap differs; the same bitmap leaves the view untouched.
        if (imageView.getDrawable() instanceof CrossFadeDrawable) {
            CrossFadeDrawable fadeDrawable = (CrossFadeDrawable) imageView.getDrawable();
            if (!fadeDrawable.getEndDrawable().getBitmap().equals(bitmap)) {
                Drawable drawable = new RoundDrawable(bitmap, 0f, 0);
                imageView.setImageDrawable(drawable);
            }
        } else if(imageView.getDrawable() instanceof RoundDrawable) {
            RoundDrawable rawDrawable = (RoundDrawable) imageView.getDrawable();
            float cornerRadius = rawDrawable.getCornerRadius();
            int margin = rawDrawable.getMargin();
            Bitmap rawBitmap = rawDrawable.getBitmap();
            // The same non-placeholder bitmap arriving again is redrawn without a fade, keeping
            // the current radius and margin. Any other case, such as the view showing the
            // placeholder, fades from the placeholder.
            if (!rawBitmap.equals(getPlaceholder()) && rawBitmap.equals(bitmap)) {
                Drawable drawable = new RoundDrawable(bitmap, cornerRadius, margin);
                imageView.setImageDrawable(drawable);
            } else {
                crossFadeTo(imageView, bitmap, margin, cornerRadius);
            }
        } else {
            // Any other drawable, or none, fades in with zero margin and square corners.
            crossFadeTo(imageView, bitmap, 0, 0f);
        }

    }

    private void crossFadeTo(ImageView imageView, Bitmap bitmap, int margin, float cornerRadius) {
        CrossFadeDrawable result = new CrossFadeDrawable(
                new RoundDrawable(getPlaceholder(), cornerRadius, margin),
                new RoundDrawable(bitmap, cornerRadius, margin));
        // Subclasses can turn the fade off through isCrossFadeEnabled; the two-layer drawable is
        // still installed.
        result.setCrossFadeEnabled(isCrossFadeEnabled());
        result.setCornerRadius(cornerRadius);
        result.setMargin(margin);
        imageView.setImageDrawable(result);
        // Starts the placeholder-to-bitmap transition with a duration argument of 200.
        result.startTransition(200);
    }

    protected boolean isCrossFadeEnabled() {
        return true;
    }

    // true when the view currently shows the error picture
    private boolean isTagged(ImageView imageView) {
        // A tag under this key that is not a Boolean would throw ClassCastException on the cast.
        return imageView.getTag(tagKey) != null && (boolean) imageView.getTag(tagKey);
    }

}
