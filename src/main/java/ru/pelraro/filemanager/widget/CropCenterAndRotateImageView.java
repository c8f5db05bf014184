/*
 * Displays its drawable rotated by a stored angle and scaled to fill the view, cropping the
 * overflow and centering the result. Each time the frame is set, a new image matrix is built from
 * the drawable's intrinsic size, the frame size and the rotation, and applied before the frame
 * change is passed on.
 */
package ru.pelraro.filemanager.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import ru.pelraro.uikit.view.RecyclingImageView;

public class CropCenterAndRotateImageView extends RecyclingImageView {

    private int rotationDegrees;

    public CropCenterAndRotateImageView(Context context) {
        super(context);
        // ImageView draws with the matrix given to setImageMatrix only under the MATRIX scale
        // type, so every constructor sets it.
        setScaleType(ScaleType.MATRIX);
    }

    public CropCenterAndRotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public CropCenterAndRotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Only stored; the new angle reaches the image when setFrame next builds the matrix.
     */
    public void setRotationDegrees(int degrees) {
        this.rotationDegrees = degrees;
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        setImageMatrix(buildCropMatrix(l, t, r, b));
        return super.setFrame(l, t, r, b);
    }

    private Matrix buildCropMatrix(int l, int t, int r, int b) {
        // build matrix: rotate around the drawable center, then scale to fill and center-crop
        Matrix m = null;
        int dwidth = getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth();
        int dheight = getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight();
        int vwidth = r - l;
        int vheight = b - t;
        float scale;
        float dx = 0, dy = 0;

        // A quarter turn either way swaps width and height; abs makes -90 and 270 agree, as -90 %
        // 180 is -90 and 270 % 180 is 90.
        boolean swap = Math.abs(rotationDegrees % 180) == 90;
        int swidth = swap ? dheight : dwidth;
        int sheight = swap ? dwidth : dheight;
        // Takes the larger of the two fill scales so the rotated drawable covers the view.
        // Example: 400x200 at 90 degrees in a 100x100 view gives swidth 200 and sheight 400; 20000
        // > 40000 fails, so scale is 100/200 = 0.5.
        if (swidth * vheight > vwidth * sheight) {
            scale = (float) vheight / (float) sheight;
        } else {
            scale = (float) vwidth / (float) swidth;
        }
        // The offsets use unrotated sizes because the rotation keeps the drawable center fixed. In
        // the example, dx = (100 - 200) * 0.5 = -50 and dy = 0, which moves the scaled center
        // (100, 50) to (50, 50).
        dx = (vwidth - dwidth * scale) * 0.5f;
        dy = (vheight - dheight * scale) * 0.5f;

        m = new Matrix();
        // Rotation pivots on the drawable center before scaling, so the scale uses the rotated
        // width and height while the offsets center the unrotated drawable center in the view.
        m.postRotate(rotationDegrees, dwidth / 2f, dheight / 2f);
        m.postScale(scale, scale);
        m.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        return m;
    }
}
