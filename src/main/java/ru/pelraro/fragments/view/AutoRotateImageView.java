/*
 * Keeps the image matrix in step with the drawable, the view's frame and the orientation. Each of
 * setOrientation, setImageDrawable and setFrame ends by calling updateMatrix. With a non-zero
 * orientation and known sizes, updateMatrix builds a rotate, crop and centre matrix and switches
 * to MATRIX scale type. Otherwise it falls back to CENTER_CROP.
 */
package ru.pelraro.fragments.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that turns its drawable by an EXIF-style orientation (0, 90, 180, 270 degrees)
 * and centre-crops the turned image into its bounds.
 */
public class AutoRotateImageView extends ImageView {

    private int orientation;

    public AutoRotateImageView(Context context) {
        super(context);
    }

    public AutoRotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        // The new matrix is built at once; if the view has no size yet, it is built later when
        // setFrame runs.
        updateMatrix();
    }

    /**
     * Back to no rotation and no drawable.
     */
    public void reset() {
        orientation = 0;
        // setImageDrawable also calls updateMatrix, which sees orientation 0 and switches back
        // from MATRIX scaling.
        setImageDrawable(null);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Layout changes the view size, so the crop scale has to be computed again for the new
        // frame.
        updateMatrix();
        return changed;
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (orientation == 0 || drawable == null) {
            // CENTER_CROP is set only when leaving MATRIX; any other scale type a caller chose is
            // kept as it is.
            if (getScaleType() == ScaleType.MATRIX) {
                setScaleType(ScaleType.CENTER_CROP);
            }
            return;
        }
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // Before layout, or for drawables with no intrinsic size (-1), the matrix is left as it
        // was until a later call.
        if (viewWidth <= 0 || viewHeight <= 0 || dw <= 0 || dh <= 0) {
            return;
        }
        Matrix matrix = new Matrix();
        // Rotating about the drawable's centre keeps the image in place, but for 90 or 270 degrees
        // its box swaps sides. mapRect below measures the turned bounds, which may start at
        // negative coordinates.
        matrix.postRotate(orientation, dw / 2f, dh / 2f);
        RectF rotated = new RectF(0, 0, dw, dh);
        matrix.mapRect(rotated);
        // max makes the turned image cover both sides. For example, a 400x200 drawable at 90
        // degrees turns into 200x400; in a 300x300 view the scale is max(1.5, 0.75) = 1.5, giving
        // 300x600.
        float scale = Math.max(viewWidth / rotated.width(), viewHeight / rotated.height());
        // Moves the turned box to the origin so the scale below grows it from the top-left corner;
        // in the example this shifts by (-100, 100).
        matrix.postTranslate(-rotated.left, -rotated.top);
        matrix.postScale(scale, scale);
        // Centres the overflow on both axes; in the example dy = (300 - 600) / 2 = -150, so 150 px
        // is cropped at the top and at the bottom.
        matrix.postTranslate((viewWidth - rotated.width() * scale) / 2f, (viewHeight - rotated.height() * scale) / 2f);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }
}
