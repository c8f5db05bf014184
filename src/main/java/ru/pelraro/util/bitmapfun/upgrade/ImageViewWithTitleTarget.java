package ru.pelraro.util.bitmapfun.upgrade;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import ru.pelraro.filemanager.loader.LoadedImage;

/**
 * An image with a title over it: the title shows only once the image is there.
 */
public class ImageViewWithTitleTarget extends ImageViewTarget {
    private final WeakReference<TextView> mTitleRef;

    public ImageViewWithTitleTarget(ImageView view, TextView titleView) {
        super(view);
        mTitleRef = new WeakReference<>(titleView);
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void onImageLoaded(LoadedImage result) {
        super.onImageLoaded(result);
        setTitleVisibility(View.VISIBLE);
    }

    @Override
    public void showError() {
        super.showError();
        setTitleVisibility(View.GONE);
    }

    private void setTitleVisibility(int visibility) {
        TextView title = mTitleRef.get();
        if (title != null) {
            title.setVisibility(visibility);
        }
    }
}
