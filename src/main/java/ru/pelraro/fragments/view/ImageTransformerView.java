/*
 * Draws a bitmap through a single transformMatrix and lets gestures change that matrix directly.
 * Drags translate it, pinches scale it about the focus point, and flings are played frame by frame
 * in computeScroll. On finger up, during a fling and after a double tap, checkBorders pulls the
 * image back so its short side is at least getSize and it covers or centres on getBorderRect.
 * setImageBitmap and size changes reset the matrix to the centred fit from getFullScreenMatrix.
 * Subclasses can change the start transform, the border rect and the minimum size through the
 * protected methods.
 */
package ru.pelraro.fragments.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

/**
 * Shows a bitmap through a transform matrix that the user pans, zooms and flings; subclasses
 * choose the start transform and the rect the image must keep covering (getBorderRect).
 */
public class ImageTransformerView extends View {

    /**
     * The only transform state; every gesture posts its change onto it, so steps add up in the
     * order they arrive.
     */
    private final Matrix transformMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final OverScroller scroller;
    private Bitmap bitmap;
    /**
     * The scroller's position at the previous frame, so that each frame moves the matrix only by
     * the new part of the fling.
     */
    private int lastFlingX;
    private int lastFlingY;

    public ImageTransformerView(Context context) {
        this(context, null);
    }

    public ImageTransformerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTransformerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        clearData();
        // Before layout the view size is 0, so the start transform is set later in onSizeChanged.
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            setStartSize();
        }
        invalidate();
    }

    protected Matrix getTransformMatrix() {
        return transformMatrix;
    }

    /**
     * The image's own bounds, before the transform.
     */
    protected RectF getOriginRect() {
        return bitmap == null ? new RectF() : new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * The image's bounds on the view, after the transform.
     */
    protected RectF getTransformRect() {
        RectF rect = new RectF();
        transformMatrix.mapRect(rect, getOriginRect());
        return rect;
    }

    /**
     * The smallest side the image may be zoomed down to.
     */
    public float getSize() {
        // The shorter side of the view. checkBorders compares the image's shorter side to it, so
        // the image can never be zoomed smaller than the view's short side.
        return Math.min(getWidth(), getHeight());
    }

    protected float getMinSize(RectF rect) {
        return Math.min(rect.width(), rect.height());
    }

    /**
     * The area the image has to keep covering.
     */
    protected RectF getBorderRect() {
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /**
     * The transform that fits the whole image into the view, centred.
     */
    protected Matrix getFullScreenMatrix() {
        Matrix matrix = new Matrix();
        RectF origin = getOriginRect();
        if (!origin.isEmpty()) {
            // CENTER keeps the aspect ratio and fits the whole image. A 2000x1000 bitmap in a
            // 1000x800 view scales by 0.5 to 1000x500 and sits at y 150.
            matrix.setRectToRect(origin, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        return matrix;
    }

    protected void setStartSize() {
        transformMatrix.set(getFullScreenMatrix());
    }

    protected void moveToCenter() {
        RectF rect = getTransformRect();
        // Moves the image's transformed centre onto the view's centre without changing the scale.
        transformMatrix.postTranslate(getWidth() / 2f - rect.centerX(), getHeight() / 2f - rect.centerY());
    }

    protected void clearData() {
        transformMatrix.reset();
        // Stops any running fling, so computeScroll does not go on moving a reset matrix.
        scroller.forceFinished(true);
    }

    /**
     * Scales the image up if it no longer covers the border rect, then moves it back over it.
     */
    protected void checkBorders() {
        RectF border = getBorderRect();
        RectF rect = getTransformRect();
        if (rect.isEmpty() || border.isEmpty()) {
            return;
        }
        float minSize = getMinSize(rect);
        // For example, in a 1000x800 view an image showing 600x400 has a short side of 400 < 800,
        // so it is scaled by 2 about the border centre to 1200x800.
        if (minSize < getSize()) {
            float scale = getSize() / minSize;
            transformMatrix.postScale(scale, scale, border.centerX(), border.centerY());
            rect = getTransformRect();
        }
        float dx = 0;
        float dy = 0;
        // A side no larger than the border is centred on that axis. A larger side is pushed only
        // as far as needed to close a gap at the left or right edge.
        if (rect.width() <= border.width()) {
            dx = border.centerX() - rect.centerX();
        } else if (rect.left > border.left) {
            dx = border.left - rect.left;
        } else if (rect.right < border.right) {
            dx = border.right - rect.right;
        }
        if (rect.height() <= border.height()) {
            dy = border.centerY() - rect.centerY();
        } else if (rect.top > border.top) {
            dy = border.top - rect.top;
        } else if (rect.bottom < border.bottom) {
            dy = border.bottom - rect.bottom;
        }
        transformMatrix.postTranslate(dx, dy);
    }

    protected void fling(float velocityX, float velocityY) {
        lastFlingX = 0;
        lastFlingY = 0;
        // The fling starts at (0, 0) and is limited to one view size in each direction, so one
        // fling moves the image at most a full width or height.
        scroller.fling(0, 0, (int) velocityX, (int) velocityY,
                -getWidth(), getWidth(), -getHeight(), getHeight());
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Applies only the movement since the last frame; the position is relative to the
            // start at (0, 0).
            transformMatrix.postTranslate(scroller.getCurrX() - lastFlingX, scroller.getCurrY() - lastFlingY);
            lastFlingX = scroller.getCurrX();
            lastFlingY = scroller.getCurrY();
            // Border checks run every frame, so a fling stops at the image's edge instead of
            // carrying it off screen.
            checkBorders();
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any pan or zoom is lost on resize, because the start transform replaces the matrix.
        if (bitmap != null && w > 0 && h > 0) {
            setStartSize();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
    }

    protected void drawContent(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, transformMatrix, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap there is nothing to transform, so touches go to the default View
        // handling.
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        // The scale detector sees each event first; both detectors get every event, so a pinch can
        // also produce scroll callbacks.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Borders are checked only when the gesture ends, so drags and pinches may go past the
        // edges while the finger is down.
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            checkBorders();
            invalidate();
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Touching down stops a running fling so that the finger takes over at once.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX and distanceY are the previous position minus the current one, so they are
            // negated to move the image along with the finger.
            transformMatrix.postTranslate(-distanceX, -distanceY);
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            fling(velocityX, velocityY);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Centres the image, then lets checkBorders fix the scale and edges.
            moveToCenter();
            checkBorders();
            invalidate();
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // A scale factor below 1 zooms out; checkBorders later brings the image back up to the
            // minimum size.
            transformMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                    detector.getFocusX(), detector.getFocusY());
            invalidate();
            return true;
        }
    }
}
