/*
 * A transformable image view for cropping: a square crop area is centered in the view, the image
 * is scaled so its shorter side fills that square, and a dark overlay outside a circle or square
 * marks the kept region. It plugs into ImageTransformerView through overridden hooks: start size,
 * full-screen matrix, centering, drawing, border rect, size and fling. previousCropRect records
 * the crop area that the current transform was fitted to, so after a size change or a state
 * restore the transform is moved and scaled onto the new crop area instead of being fitted again.
 * getCropMatrix exposes the transform relative to the crop area's top-left corner.
 */
package ru.pelraro.fragments.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.my.mail.R;

public class CropTransformerView extends ImageTransformerView {

    /**
     * The largest square centered in the view; recomputed in setStartSize and used as the border
     * rect and as the size.
     */
    private RectF cropRect;
    /**
     * An empty rect means no transform has been fitted yet, so the next applyInitialTransform fits
     * from scratch.
     */
    private RectF previousCropRect;
    /**
     * 0 draws a circular cut-out; any other value draws a square one.
     */
    private int cropShape;

    private Paint overlayPaint;
    private Paint borderPaint;

    public CropTransformerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropTransformerView(Context context) {
        this(context, null);
    }

    public CropTransformerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadAttributes(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }

        cropRect = new RectF();
        previousCropRect = new RectF();

        overlayPaint = new Paint();
        overlayPaint.setColor(getResources().getColor(R.color.translucent_black));
        overlayPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        borderPaint = new Paint();
        borderPaint.setColor(getResources().getColor(R.color.translucent_black));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(3);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reports scrolling as possible in every direction, whatever the current transform.
        return true;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return true;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();

        CropTransformerView.SavedState ss = new CropTransformerView.SavedState(parcelable);

        getTransformMatrix().getValues(ss.matrixValues);
        // The saved rect is the one the saved matrix was fitted to, not the current crop area, so
        // both values describe the same fit.
        ss.cropRect = previousCropRect;

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof CropTransformerView.SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        CropTransformerView.SavedState ss = (CropTransformerView.SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        getTransformMatrix().setValues(ss.matrixValues);
        // After restoring, the next setStartSize sees a non-empty previous rect and rescales the
        // restored matrix to the new crop area, for example after a rotation.
        previousCropRect = ss.cropRect;
    }

    @Override
    protected void setStartSize() {
        // The crop area must be updated first because applyInitialTransform reads it.
        updateCropRect();
        applyInitialTransform();
    }

    @Override
    protected Matrix getFullScreenMatrix() {
        // Built from an identity matrix, so it does not depend on the current transform: the image
        // is scaled to cover the crop square and then its center is moved onto the square's
        // center.
        Matrix newTransformMatrix = new Matrix();
        scaleToCropRect(newTransformMatrix);

        RectF newRect = new RectF();
        newTransformMatrix.mapRect(newRect, getOriginRect());
        RectF squareRect = getSquareRect();

        newTransformMatrix.postTranslate(squareRect.centerX() - newRect.centerX(), squareRect.centerY() - newRect.centerY());

        return newTransformMatrix;
    }

    @Override
    protected void moveToCenter() {
        applyInitialTransform();
        checkBorders();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);

        drawOverlay(canvas);
    }

    public Matrix getCropMatrix() {
        Matrix cropMatrix = new Matrix(getTransformMatrix());
        // Shifting by the crop area's top-left makes that corner the origin, so the matrix maps
        // image points into crop-area coordinates.
        cropMatrix.postTranslate(-cropRect.left, -cropRect.top);
        return cropMatrix;
    }

    @Override
    public float getSize() {
        // The crop area is square, so its width is also its height.
        return cropRect.width();
    }

    @Override
    protected float getMinSize(RectF rect) {
        // The shorter side of the rect, whatever the order of its edges.
        return Math.min(Math.abs(rect.top - rect.bottom),
                Math.abs(rect.right - rect.left));
    }

    @Override
    protected void clearData() {
        super.clearData();

        // Emptying the previous rect makes the next start-size pass fit the image again instead of
        // adapting an old transform.
        previousCropRect.setEmpty();
    }

    private void loadAttributes(Context context) {
        // The shape comes from a fixed theme style, not from the view's XML attributes; when it is
        // not set it defaults to 0, the circle.
        final TypedArray arr = context.getTheme().obtainStyledAttributes(R.style.BaseCropAvatarTheme_CropAvatarTheme, new int[]{R.attr.cropShape});

        try {
            cropShape = arr.getInteger(0, 0);
        } finally {
            arr.recycle();
        }
    }

    private boolean isCircleShape() {
        return cropShape == 0;
    }

    @Override
    protected RectF getBorderRect() {
        return cropRect;
    }

    private void updateCropRect() {
        cropRect.set(getSquareRect());
    }

    @Override
    protected void fling(float velocityX, float velocityY) {
        // The base fling runs only when the image is taller than the view and overflows both its
        // top and bottom edges.
        if (!isVerticallyWithinBounds()) {
            super.fling(velocityX, velocityY);
        }
    }

    private boolean isVerticallyWithinBounds() {
        RectF rectF = getTransformRect();
        final float height = rectF.height();
        final int viewHeight = getHeight();
        // An image that fits vertically, or whose top or bottom edge is already inside the view,
        // counts as within bounds.
        if (height <= viewHeight) {
            return true;
        } else {

            if (rectF.top >= 0) {
                return true;
            }
            if (rectF.bottom <= viewHeight) {
                return true;
            }
        }
        return false;
    }

    private RectF getSquareRect() {
        // Example: a 1080x1920 portrait view gives padding 420 and the square (0, 420, 1080,
        // 1500); a 1920x1080 landscape view gives (420, 0, 1500, 1080).
        float padding = Math.abs(getHeight() - getWidth()) / 2f;
        boolean isPortrait = getHeight() > getWidth();

        float left = isPortrait ? 0 : padding;
        float top = isPortrait ? padding : 0;
        float right = isPortrait ? getWidth() : getHeight() + padding;
        float bottom = isPortrait ? getWidth() + padding : getHeight();

        return new RectF(left, top, right, bottom);
    }

    private void drawOverlay(Canvas canvas) {
        float radius = getSize() / 2f;
        // The cut-out is inset from the crop area by a padding dimension, so it sits slightly
        // inside the square.
        radius -= getResources().getDimensionPixelSize(R.dimen.crop_avatar_circle_padding);

        canvas.save();

        Path path = new Path();

        RectF bounds = new RectF(cropRect.centerX() - radius, cropRect.centerY() - radius, cropRect.centerX() + radius, cropRect.centerY() + radius);

        // A corner radius equal to the radius turns the rounded rect into a circle; 0 keeps sharp
        // corners.
        float cornerRadius = isCircleShape() ? radius : 0f;
        path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        // DIFFERENCE clipping limits the dark fill to the area outside the shape, leaving the shape
        // itself clear.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), overlayPaint);

        // Restoring removes the clip, so the border stroke is drawn on both sides of the cut-out's
        // edge.
        canvas.restore();

        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint);
    }

    private void applyInitialTransform() {
        Matrix newTransformMatrix = getTransformMatrix();

        // First fit: cover the crop area and center on it. Later fits carry the user's pan and
        // zoom over, for example a previous width of 1080 and a new width of 600 moves the old
        // center onto the new one and scales by about 0.556 around it.
        if (previousCropRect.isEmpty()) {
            scaleToCropRect(newTransformMatrix);
            centerOnCropRect(newTransformMatrix);
        } else {
            float scale = cropRect.width() / previousCropRect.width();

            newTransformMatrix.postTranslate(cropRect.centerX() - previousCropRect.centerX(),
                    cropRect.centerY() - previousCropRect.centerY());
            newTransformMatrix.postScale(scale, scale, cropRect.centerX(), cropRect.centerY());
        }

        // Records the area this transform now fits, for the next size change and for saving state.
        previousCropRect.set(cropRect);
    }

    private void scaleToCropRect(Matrix matrix) {
        RectF currentRect = new RectF();
        RectF rect = getOriginRect();

        matrix.mapRect(currentRect, rect);

        // Example: an image currently mapped to 2000x1000 with a 1080 crop area gives 1.08, so it
        // becomes 2160x1080 and its shorter side exactly fills the square.
        float scale = getSize() / getMinSize(currentRect);
        matrix.postScale(scale, scale, rect.centerX(), rect.centerY());
    }

    private void centerOnCropRect(Matrix matrix) {
        RectF currentRect = new RectF();

        matrix.mapRect(currentRect, getOriginRect());

        // Moves the mapped image center onto the crop area's center; this runs after scaling, so
        // the pivot of the scale does not matter.
        matrix.postTranslate(cropRect.centerX() - currentRect.centerX(), cropRect.centerY() - currentRect.centerY());
    }

    private static class SavedState extends BaseSavedState {

        public static final Creator<CropTransformerView.SavedState> CREATOR =
            new Creator<CropTransformerView.SavedState>() {
                @Override
                public CropTransformerView.SavedState createFromParcel(Parcel in) {
                    return new CropTransformerView.SavedState(in);
                }

                public CropTransformerView.SavedState[] createSavedStateArray(int size) {
                    return new CropTransformerView.SavedState[size];
                }

                @Override
                public CropTransformerView.SavedState[] newArray(int size) {
                    return createSavedStateArray(size);
                }
            };

        /**
         * The nine entries of the transform matrix, as filled by Matrix.getValues.
         */
        float[] matrixValues = new float[9];
        RectF cropRect;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Fields must be read in the same order writeToParcel writes them.
            in.readFloatArray(matrixValues);
            cropRect = in.readParcelable(null);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloatArray(matrixValues);
            out.writeParcelable(cropRect, flags);
        }
    }
}
