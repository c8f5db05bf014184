/*
 * Estimates how much space a navigation bar takes at the bottom of the screen.
 * getNavigationBarHeight returns 0 when the bar is judged to sit at the side. Otherwise it reads
 * the platform's own navigation bar dimension, which measureNavigationBarHeight does only on
 * devices without hardware menu and back keys.
 */
package ru.pelraro.util.immerse;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

class NavigationBarHelper {

    private int measureNavigationBarHeight(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        // The dimension is looked up by name in the android package. A resourceId of 0 means the
        // name was not found, and the result is then 0.
        if (!hasMenuKey & !hasBackKey) {
            Resources resources = context.getResources();
            int orientation = resources.getConfiguration().orientation;
            int resourceId;
            if (isLargeScreen(context)) {
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT
                        ? "navigation_bar_height"
                        : "navigation_bar_height_landscape",
                        "dimen", "android");
            } else {
                // In landscape on screens below large, the lookup uses the bar's width dimension
                // instead.
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT
                                ? "navigation_bar_height"
                                : "navigation_bar_width", "dimen",
                        "android");
            }

            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    private static boolean isLargeScreen(Context context) {
        // Compares the screen size bits of screenLayout, so large and any bigger size both count.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public int getNavigationBarHeight(Context context) {
        if (!isNavigationBarOnSide(context)) {
            return measureNavigationBarHeight(context);
        } else {
            return 0;
        }
    }

    private boolean isNavigationBarOnSide(Context context) {
        return hasNavigationBar(context) && !isPortraitOrTablet(context);
    }

    /**
     * Returns false only when the screen is wider than tall and its smallest width is under 600
     * dp. For example, 1920x1080 pixels at 360 dp gives false, so a navigation bar that is present
     * counts as on the side.
     */
    private boolean isPortraitOrTablet(Context context) {
        final Resources res = context.getResources();
        final Configuration config = res.getConfiguration();
        final DisplayMetrics metrics = res.getDisplayMetrics();
        boolean tabletConditions = (metrics.widthPixels != metrics.heightPixels &&
                config.smallestScreenWidthDp < 600);
        return !tabletConditions || metrics.widthPixels < metrics.heightPixels;
    }

    // the usable display area is smaller than the real screen when a navigation bar takes space
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean hasNavigationBar(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        Point realSize = new Point();
        windowManager.getDefaultDisplay().getRealSize(realSize);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Summing both dimensions catches a bar on any edge. For example, a 1080x1920 screen with
        // a usable 1080x1794 area gives 2874 against 3000, so a bar is reported.
        int displaySize = displayMetrics.heightPixels + displayMetrics.widthPixels;
        return displaySize != realSize.x + realSize.y;
    }
}
