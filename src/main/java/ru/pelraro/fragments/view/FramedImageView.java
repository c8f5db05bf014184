/*
 * An image view that draws an optional frame drawable on top of its image, stretched over the area
 * inside the padding and following the view's drawable state. The frame comes from the styled
 * attributes or from setFrameDrawable, which also keeps the hasFrame flag in step with it. onDraw
 * paints the image first through the parent's drawing and then the frame.
 */
package ru.pelraro.fragments.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import ru.pelraro.mailapp.MailAppResources;

public class FramedImageView extends CropImageView {

    private Drawable frameDrawable;

    private boolean hasFrame;

    public FramedImageView(Context context) {
        this(context, null);
    }

    public FramedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FramedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray a = null;

        try {
            a = getContext().getTheme().obtainStyledAttributes(attrs, MailAppResources.Styleable.FRAMED_IMAGE_VIEW, 0, 0);

            // Index 2 of the attribute array holds the frame; when it is absent there is no frame.
            frameDrawable = a.getDrawable(2);
            hasFrame = (frameDrawable != null);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawImage(canvas);

        drawFrame(canvas);
    }

    protected void drawImage(Canvas canvas) {
        super.onDraw(canvas);
    }

    protected void drawFrame(Canvas canvas) {
        // A null frame set later through setFrameDrawable is skipped.
        if (hasFrame && frameDrawable != null) {

            // Bounds are set on every draw, so the frame follows size and padding changes.
            frameDrawable.setBounds(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom());

            // Copying the view's state lets a state-list frame show pressed or focused looks.
            frameDrawable.setState(getDrawableState());
            frameDrawable.draw(canvas);
        }
    }

    public void setFrameDrawable(Drawable frameDrawable) {
        this.frameDrawable = frameDrawable;
        hasFrame = frameDrawable != null;
        // Redraws so the new frame, or its removal, shows at once.
        invalidate();
    }

    public Drawable getFrameDrawable() {
        return frameDrawable;
    }
}
