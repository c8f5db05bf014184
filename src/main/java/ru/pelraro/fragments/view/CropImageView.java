/*
 * An image view that, only when its scale type is MATRIX, builds its own image matrix so that the
 * drawable covers the view and is centered in it. The cover size can be enlarged by a crop scale
 * read from attributes and switched on with cropEnabled. The matrix is rebuilt during layout in
 * setFrame and again in setImageDrawable once the view has been measured. Each rebuild runs
 * configureMatrix, which resets the matrix, computeFitMatrix, which scales it, and
 * applyCenteredScale, which translates it, and then passes the matrix to setImageMatrix.
 */
package ru.pelraro.fragments.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.my.mail.R;

import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.mailapp.MailAppResources;
import ru.pelraro.uikit.view.RecyclingImageView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "CropImageView", logLevel = Level.D)
public class CropImageView extends RecyclingImageView {
    private static final Log LOG = Log.getLog(CropImageView.class);

    // Single matrix instance shared by all views of this class.
    private static final Matrix tempMatrix = new Matrix();

    private boolean cropEnabled = false;
    /**
     * Only used while cropEnabled is true; otherwise a scale of 1 is passed to computeFitMatrix.
     */
    private float cropScale = 1f;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Views with another scale type keep the defaults, crop off and scale 1.
        if (isMatrixScaleType()) {
            loadAttributes(attrs);
        }
    }

    protected boolean isMatrixScaleType() {
        return getScaleType() == ScaleType.MATRIX;
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray a = null;

        try {
            a = getContext().getTheme().obtainStyledAttributes(attrs, MailAppResources.Styleable.CROP_IMAGE_VIEW, 0, 0);
            // Index 1 holds the crop switch and index 0 the crop scale; a missing scale falls back
            // to the default from the settings screen.
            cropEnabled = a.getBoolean(1, false);
            cropScale = a.getFloat(0, BaseSettingsActivity.getDefaultCropScale(getContext()));
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
        // A new layout runs setFrame, which rebuilds the matrix with or without the crop scale.
        requestLayout();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        // Before the first measure the sizes are 0; the matrix is then built later, in setFrame.
        if (isMatrixScaleType() && getDrawable() != null && getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            configureMatrix(getDrawable(), getMeasuredWidth(), getMeasuredHeight());
            setImageMatrix(getSharedMatrix());
        }
    }

    protected void configureMatrix(Drawable mDrawable, int width, int height) {
        final int intrinsicWidth = mDrawable == null ? 0 : mDrawable.getIntrinsicWidth();
        final int intrinsicHeight = mDrawable == null ? 0 : mDrawable.getIntrinsicHeight();

        getSharedMatrix().reset();
        computeFitMatrix(width, height, intrinsicWidth, intrinsicHeight, cropEnabled ? cropScale : 1f);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if (isMatrixScaleType()) {
            // The frame size is derived from the new edges, since getWidth and getHeight still
            // hold the old size at this point.
            configureMatrix(getDrawable(), r - l, b - t);
            setImageMatrix(getSharedMatrix());
        }
        return super.setFrame(l, t, r, b);
    }

    // Scales the image to cover the scaled view size and centers it.
    public void computeFitMatrix(int width, int height, int intrinsicWidth, int intrinsicHeight, float scale) {
        float newWidth = width * scale;
        float newHeight = height * scale;

        // With any zero or negative size, such as a drawable with no intrinsic size, the matrix
        // stays at the identity left by reset.
        if (newWidth <= 0 || intrinsicWidth <= 0 || newHeight <= 0 || intrinsicHeight <= 0) {
            return;
        }

        final float scaleWidth = newWidth / intrinsicWidth;
        final float scaleHeight = newHeight / intrinsicHeight;

        // The larger ratio makes the image cover the scaled size in both directions. Example: view
        // 100x100, scale 1.2 gives 120x120; an image of 200x100 gives ratios 0.6 and 1.2, so 1.2
        // is applied and the image becomes 240x120.
        float scaleToApply = (scaleWidth >= scaleHeight) ? scaleWidth : scaleHeight;

        applyCenteredScale(width, height, new RectF(0, 0, intrinsicWidth, intrinsicHeight), scaleToApply);
    }

    protected void applyCenteredScale(int width, int height, RectF borders, float scaleToApply) {
        getSharedMatrix().postScale(scaleToApply, scaleToApply);

        // borders is mapped in place to the scaled size, which gives the offsets that center it on
        // the unscaled view; in the example above the translation is (100-240)/2 = -70 and
        // (100-120)/2 = -10.
        getSharedMatrix().mapRect(borders);
        getSharedMatrix().postTranslate((width - borders.width()) / 2F,
                (height - borders.height()) / 2F);
    }

    protected Matrix getSharedMatrix() {
        return tempMatrix;
    }
}
