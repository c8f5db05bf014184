/*
 * Draws a bitmap through a BitmapShader whose local matrix centre-crops it into the bounds shrunk
 * by the margin. onBoundsChange recomputes that rect and matrix, and draw fills the rect as an
 * oval when the corner radius is 0 or below, or as a rounded rectangle otherwise. A drawable that
 * is not a BitmapDrawable gives a null bitmap, and then nothing is drawn.
 */
package ru.pelraro.fragments.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap (or a bitmap drawable's bitmap) scaled into its bounds, inset by a margin, with rounded
 * corners; a corner radius of 0 gives a circle.
 */
public class RoundDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF rect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Bitmap bitmap;
    private float cornerRadius;
    private int margin;

    public RoundDrawable(Bitmap bitmap, float cornerRadius, int margin) {
        this.bitmap = bitmap;
        this.cornerRadius = cornerRadius;
        this.margin = margin;
        if (bitmap != null) {
            // CLAMP repeats edge pixels should the shape ever reach past the scaled bitmap; the
            // crop below makes it cover the rect.
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    public RoundDrawable(Drawable drawable, float cornerRadius, int margin) {
        // Only a BitmapDrawable provides a bitmap; any other drawable ends up as an empty
        // RoundDrawable.
        this(drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null, cornerRadius, margin);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        // The radius changes only the shape drawn, so a redraw is enough.
        invalidateSelf();
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
        // The margin changes the drawing rect, so the rect and the shader matrix are rebuilt for
        // the current bounds before the redraw.
        onBoundsChange(getBounds());
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // A margin larger than half of a side leaves an inverted rect, which leaves no valid area
        // to draw.
        rect.set(bounds.left + margin, bounds.top + margin, bounds.right - margin, bounds.bottom - margin);
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            // centre-crop the bitmap into the rect
            float scale = Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
            shaderMatrix.setScale(scale, scale);
            // In the example the shift is x = 10 + (100 - 200) / 2 = -40 and y = 10, so 50 px on
            // each side fall outside the shape.
            shaderMatrix.postTranslate(rect.left + (rect.width() - bitmap.getWidth() * scale) / 2,
                    rect.top + (rect.height() - bitmap.getHeight() * scale) / 2);
            // The shader exists whenever the bitmap is non-null, because the constructor sets it
            // in that case.
            paint.getShader().setLocalMatrix(shaderMatrix);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // An oval in a square rect is a circle; in a wider rect it is an ellipse.
        if (cornerRadius <= 0f) {
            canvas.drawOval(rect, paint);
        } else {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 tells callers the drawable has no intrinsic size.
        return bitmap != null ? bitmap.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap != null ? bitmap.getHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always translucent, because the rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
