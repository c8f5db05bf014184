/*
 * A static helper that adjusts a freshly inflated money row in place.
 */
package ru.pelraro.fragments.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.my.mail.R;

/**
 * Readies a money row before its holder is made: the card icon fits its tile, no fade yet.
 */
public class AttachMoneyViews {

    private AttachMoneyViews() {
    }

    /**
     * Returns the same group it was given, so the call can be chained.
     */
    public static ViewGroup prepare(ViewGroup moneyItem) {
        ((ImageView) moneyItem.findViewById(R.id.attachment_thumbnail)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        moneyItem.findViewById(R.id.fade_mask).setVisibility(View.GONE);
        return moneyItem;
    }
}
