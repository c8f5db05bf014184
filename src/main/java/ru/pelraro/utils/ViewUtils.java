package ru.pelraro.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

public final class ViewUtils {

    private ViewUtils() {
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static Rect getPadding(View view) {
        return new Rect(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setPadding(View view, Rect padding) {
        view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    /**
     * Clears the pressed state and the drawable state left by a touch, e.g. on a recycled view.
     */
    public static void resetClickState(View view) {
        view.setPressed(false);
        view.jumpDrawablesToCurrentState();
    }
}
