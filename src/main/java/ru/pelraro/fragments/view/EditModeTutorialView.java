/*
 * Renders the overlay from the avatar positions and size given to setAvatarsParams, which also
 * derives the cut-out radius and the checkbox icon. onDraw fills the whole view with the
 * background color, erases two circles with a CLEAR paint, and draws the icon and an arrow in each
 * circle, up at the start point and down at the end point. onMeasure sizes the text child to an
 * exact width to the right of the icon and arrow, and onLayout centers it vertically in the gap
 * between the arrows. AvatarsParams can be written to a Parcel, and AvatarsSize maps each avatar
 * size to its dimension and drawable resources.
 */
package ru.pelraro.fragments.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

/*
 * Tutorial overlay: dims the screen, cuts out two avatar circles with arrows next to them
 * and lays out the child view with id R.id.tutorial_text between the arrows.
 */
public class EditModeTutorialView extends ViewGroup {

    private Paint backgroundPaint;
    private Paint clearPaint;
    private int backgroundColor;
    private AvatarsParams avatarsParams;
    private Drawable avatarIcon;
    private int radius;
    /**
     * These initializers run after the ViewGroup constructor and before loadAttributes; each
     * arrow's bounds are set to its intrinsic size so it can be drawn after a canvas translate.
     */
    private Drawable arrowUpDrawable = getVectorDrawable(R.drawable.tutorial_edit_mode_arrow_up);
    private Drawable arrowDownDrawable = getVectorDrawable(R.drawable.tutorial_edit_mode_arrow_down);
    private int elementsPadding = getResources().getDimensionPixelSize(R.dimen.tutorial_elements_padding);
    private int textRightPadding = getResources().getDimensionPixelSize(R.dimen.tutorial_text_right_padding);
    /**
     * The child whose id is tutorial_text, captured in addView; it stays null until such a child
     * is added.
     */
    private View textView;


    public EditModeTutorialView(Context context) {
        this(context, null);
    }

    public EditModeTutorialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditModeTutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A ViewGroup skips onDraw by default; this makes the overlay paint itself.
        setWillNotDraw(false);
        loadAttributes(attrs);
        // Must follow loadAttributes, since the background paint takes backgroundColor.
        initPaints();
    }

    private Drawable getVectorDrawable(int resId) {
        Drawable drawable = VectorDrawableCompat.create(getResources(), resId, null);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    private void loadAttributes(AttributeSet attrs) {
        final int[] attributeId = new int[]{R.attr.tutorial_background};
        final TypedArray a = getContext().obtainStyledAttributes(attrs, attributeId);

        if (a != null) {
            // Defaults to black when the attribute is not set.
            backgroundColor = a.getColor(0, getResources().getColor(android.R.color.black));
            a.recycle();
        }
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);

        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        // CLEAR erases the pixels under the circle, punching holes in the background already drawn
        // on the same canvas.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(true);
    }

    @Override
    public void addView(View child, LayoutParams params) {
        if (child.getId() == R.id.tutorial_text) {
            textView = child;
        }
        super.addView(child);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The text gets an exact width, while its height may shrink to its content.
        final int widthMode = MeasureSpec.EXACTLY;

        // The text width spans from the right of the avatar icon and arrow to the right padding;
        // without the text child or the avatar params there is nothing to measure yet.
        if (avatarsParams == null || avatarIcon == null || textView == null) {
            return;
        }
        // Example: 1080 measured width, text left at 300 and a right padding of 40 give a text
        // width of 740.
        final int width = getMeasuredWidth() - getTextLeft() - textRightPadding;
        final int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);

        textView.measure(MeasureSpec.makeMeasureSpec(width, widthMode), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (avatarsParams != null) {
            final int left = getTextLeft();
            // The free height runs from the bottom of the up arrow to the end avatar's top.
            // Example: start y 200, end y 800 and an arrow height of 100 give 500, so the text top
            // is 200 + 100 + 250 minus half the text height.
            final int availHeight = avatarsParams.end.y - avatarsParams.start.y -
                    arrowUpDrawable.getIntrinsicHeight();
            final int top = avatarsParams.start.y + arrowUpDrawable.getIntrinsicHeight() +
                    availHeight / 2 - textView.getMeasuredHeight() / 2;
            textView.layout(left, top, left + textView.getMeasuredWidth(), top + textView.getMeasuredHeight());
        }
    }

    private int getTextLeft() {
        // Icon, then padding, then arrow, then padding again before the text.
        return avatarsParams.start.x + avatarIcon.getIntrinsicWidth() +
                arrowUpDrawable.getIntrinsicWidth() + elementsPadding * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), backgroundPaint);
        if (avatarsParams != null) {
            // The circle centers on the avatar's base size, while its radius includes the extra
            // dimension, so the hole is a little larger than the avatar.
            final int halfSize = avatarsParams.size.getSize(getContext()) / 2;
            canvas.drawCircle(avatarsParams.start.x + halfSize, avatarsParams.start.y + halfSize, radius, clearPaint);
            canvas.drawCircle(avatarsParams.end.x + halfSize, avatarsParams.end.y + halfSize, radius, clearPaint);
            drawArrow(canvas, arrowUpDrawable, avatarsParams.start);
            drawArrow(canvas, arrowDownDrawable, avatarsParams.end);
        }
    }

    private void drawArrow(Canvas canvas, Drawable arrowDrawable, Point position) {
        final int halfSize = avatarsParams.size.getSize(getContext()) / 2;
        final int radius = avatarsParams.size.getRadius(getContext());
        canvas.save();
        // Moves to the top-left of the cleared circle's bounding box; the icon's bounds are 2 ×
        // radius square, so it fills the hole exactly.
        canvas.translate(position.x + halfSize - radius, position.y + halfSize - radius);
        avatarIcon.draw(canvas);
        // The arrow sits right of the icon, separated by one padding.
        canvas.translate(avatarIcon.getBounds().width() + elementsPadding, 0);
        arrowDrawable.draw(canvas);
        canvas.restore();
    }

    public void setAvatarsParams(AvatarsParams avatarsParams) {
        this.avatarsParams = avatarsParams;
        // Radius and icon are derived once here, so a new size needs a new call; size must not be
        // null. The layout request re-measures and re-places the text.
        this.radius = this.avatarsParams.size.getRadius(getContext());
        this.avatarIcon = this.avatarsParams.size.getIcon(getContext());
        requestLayout();
    }

    public static class AvatarsParams implements Parcelable {

        public static final Creator<AvatarsParams> CREATOR = new Creator<AvatarsParams>() {
            @Override
            public AvatarsParams createFromParcel(Parcel in) {
                return createAvatarsParams(in);
            }

            @Override
            public AvatarsParams[] newArray(int size) {
                return createAvatarsParamsArray(size);
            }

            public AvatarsParams createAvatarsParams(Parcel in) {
                AvatarsParams params = new AvatarsParams();
                params.readFromParcel(in);
                return params;
            }

            public AvatarsParams[] createAvatarsParamsArray(int size) {
                return new AvatarsParams[size];
            }
        };

        private Point start;
        private Point end;
        private AvatarsSize size;

        public AvatarsParams() {}

        public AvatarsParams(Point start, Point end, AvatarsSize size) {
            this.start = start;
            this.end = end;
            this.size = size;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeParcelable(start, i);
            parcel.writeParcelable(end, i);
            // The size enum is written as a Serializable.
            parcel.writeSerializable(size);
        }

        public void readFromParcel(Parcel parcel) {
            // Read in the order writeToParcel wrote them.
            start = parcel.readParcelable(Point.class.getClassLoader());
            end = parcel.readParcelable(Point.class.getClassLoader());
            size = (AvatarsSize) parcel.readSerializable();
        }
    }

    public enum AvatarsSize {
        LARGE(R.dimen.mail_list_avatar_large,
                R.dimen.tutorial_extra_avatar_large,
                R.drawable.avatar_checkbox_large),
        SMALL(R.dimen.mail_list_avatar_small,
                R.dimen.tutorial_extra_avatar_small,
                R.drawable.avatar_checkbox_small);

        @DimenRes
        private int mSizeRes;
        @DimenRes
        private int mExtraRes;
        @DrawableRes
        private int mIconRes;

        AvatarsSize(@DimenRes int sizeRes, @DimenRes int extraSizeRes, @DrawableRes int iconRes) {
            this.mSizeRes = sizeRes;
            this.mIconRes = iconRes;
            this.mExtraRes = extraSizeRes;
        }

        int getSize(Context context) {
            // The avatar's base size in pixels.
            return context.getResources().getDimensionPixelSize(mSizeRes);
        }

        int getRadius(Context context) {
            // Half the base size plus an extra margin; example: 40 px and an extra of 4 px give
            // 24.
            return getSize(context) / 2 + context.getResources().getDimensionPixelSize(mExtraRes);
        }

        Drawable getIcon(Context context) {
            final Drawable drawable = context.getResources().getDrawable(mIconRes);
            // The icon is a square whose side equals the cut-out circle's diameter.
            final int iconSize = getRadius(context) * 2;
            drawable.setBounds(0, 0, iconSize, iconSize);
            return drawable;
        }
    }
}
