/*
 * Receives thumbnail load results for an attachment row and sizes the row to fit the image. While
 * loading, the pending AsyncDrawable is put into the target image view. When the bitmap is ready,
 * the listener applies the bitmap's orientation, cross-fades from whatever the thumbnail showed,
 * clears the type icon, shows the attachment frame and sets the container width. The row height is
 * fixed from resources. The width follows the image's aspect ratio at that height and is clamped
 * between the minimum and maximum attachment widths, using the rotated bounds when an orientation
 * is set.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.my.mail.R;

import java.lang.ref.WeakReference;

import ru.pelraro.filemanager.thumbnails.RotatedBitmapDrawable;
import ru.pelraro.fragments.view.AutoRotateImageView;
import ru.pelraro.util.bitmapfun.upgrade.BitmapFetcher;
import ru.pelraro.util.bitmapfun.upgrade.ImageViewTarget;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ThumbnailLoadedListener")
public class ThumbnailLoadListener extends ImageViewTarget {

    private final static Log log = Log.getLog(ThumbnailLoadListener.class);

    /**
     * Held weakly so a pending load does not keep a row alive. A cleared reference makes
     * onBitmapReady do nothing.
     */
    private final WeakReference<AttachViewBinder.AttachViewHolder> holderRef;

    private final int minWidth;
    private final int maxWidth;
    private final int height;

    public ThumbnailLoadListener(Context context, AttachViewBinder.AttachViewHolder holder) {
        super(holder.thumbnail);

        // Read once in pixels. All the width math below uses these three values.
        minWidth = context.getResources().getDimensionPixelOffset(R.dimen.attachment_min_width);
        maxWidth = context.getResources().getDimensionPixelOffset(R.dimen.attachment_max_width);
        height = context.getResources().getDimensionPixelOffset(R.dimen.attachment_height);

        holderRef = new WeakReference<>(holder);
    }

    @Override
    public void showDrawable(BitmapFetcher.AsyncDrawable drawable) {
        ImageView imageView = getImageView();
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    @Override
    public void onBitmapReady(RotatedBitmapDrawable bitmapDrawable) {
        AttachViewBinder.AttachViewHolder holder = holderRef.get();
        if(holder != null){
            holder.thumbnail.setOrientation(bitmapDrawable.getOrientation());
            log.d("holder.mThumbnail.getDrawable() = " + holder.thumbnail.getDrawable() + " bitmapDrawable = " + bitmapDrawable);
            // A drawable already present, such as the async drawable set earlier, is cross-faded
            // into the new bitmap over 200 ms. An empty view simply receives the bitmap.
            if (holder.thumbnail.getDrawable() != null) {
                final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {holder.thumbnail.getDrawable(), bitmapDrawable});
                transitionDrawable.setCrossFadeEnabled(true);
                holder.thumbnail.setImageDrawable(transitionDrawable);
                transitionDrawable.startTransition(200);
            } else {
                holder.thumbnail.setImageDrawable(bitmapDrawable);
            }
            holder.thumbnail.setBackgroundResource(R.drawable.preview_animation);
            holder.icon.setImageDrawable(null);
            holder.attachFrame.setVisibility(View.VISIBLE);
            // Called after the orientation is set, because applyThumbnailSize branches on the
            // view's orientation.
            applyThumbnailSize(holder.thumbnail, bitmapDrawable, holder.attachInternal);
        }
    }

    private void applyThumbnailSize(AutoRotateImageView imageView, BitmapDrawable d, View container) {
        float width;
        // Orientation 0 uses the bitmap's own size. Any other angle measures the rotated bounds
        // instead.
        if (imageView.getOrientation() == 0) {
            width = widthForBitmap(d.getBitmap());
        } else {
            width = widthForRotation(d.getBitmap(), imageView.getOrientation());
        }
        container.setLayoutParams(new RelativeLayout.LayoutParams((int) width, height));
    }

    private int widthForBitmap(Bitmap bitmap) {
        return clampWidth(bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * For rotated images the width and height are those of the bitmap turned by the orientation.
     */
    private int widthForRotation(Bitmap bitmap, int orientation) {
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setRotate(orientation);
        // Example: a 400x200 bitmap rotated by 90 degrees maps to bounds 200 wide and 400 high.
        matrix.mapRect(rect);
        return clampWidth(rect.width(), rect.height());
    }

    // scales the width down to the target height, then keeps it between the min and max widths
    private int clampWidth(float width, float sourceHeight) {
        float resultWidth;
        // Only sources taller than the row are scaled; shorter ones keep their width. Example:
        // with a row height of 100, a 400x200 source gives 0.5 * 400 = 200 before clamping. The
        // rotated 200x400 case gives 0.25 * 200 = 50, which is raised to the minimum width if that
        // is larger.
        if (sourceHeight > height) {
            resultWidth = Math.round(((float)height / sourceHeight) * width);
        } else {
            resultWidth = width;
        }

        resultWidth = Math.max(minWidth, resultWidth);
        resultWidth = Math.min(maxWidth, resultWidth);
        return Math.round(resultWidth);
    }
}
