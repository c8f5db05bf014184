/*
 * Keeps the UI shown on KitKat and later while the layout extends under the system bars. For that
 * reason the bottom inset equals the navigation bar height, and restoreWindowFlags reapplies the
 * same flag value that getUiFlags returns.
 */
package ru.pelraro.util.immerse;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;

@TargetApi(Build.VERSION_CODES.KITKAT)
class KitKatAlwaysShownUiEffect extends AlwaysShownUiEffect {


    /**
     * Required by Parcelable. It rebuilds instances through the Parcel constructor, which
     * delegates to AlwaysShownUiEffect.
     */
    public static final Creator<KitKatAlwaysShownUiEffect> CREATOR = new Creator<KitKatAlwaysShownUiEffect>() {
        @Override
        public KitKatAlwaysShownUiEffect createFromParcel(Parcel source) {
            return new KitKatAlwaysShownUiEffect(source);
        }

        @Override
        public KitKatAlwaysShownUiEffect[] newArray(int size) {
            return new KitKatAlwaysShownUiEffect[size];
        }
    };

    KitKatAlwaysShownUiEffect() {
    }

    KitKatAlwaysShownUiEffect(Parcel in) {
        super(in);
    }

    @Override
    public int getBottomInset(Context context) {
        return getNavigationBarHelper().getNavigationBarHeight(context);
    }

    // layout stable | layout hide navigation | layout fullscreen
    @Override
    protected int getUiFlags() {
        return 1792;
    }

    @Override
    public void restoreWindowFlags(Activity activity) {
        // requestLayout follows so the new flags are applied to the layout.
        activity.getWindow().getDecorView().setSystemUiVisibility(1792);
        activity.getWindow().getDecorView().requestLayout();
    }
}
