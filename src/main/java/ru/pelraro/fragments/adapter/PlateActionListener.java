/*
 * Plate button callbacks: skip, cancel and OK, plus inherited +1 click and like callbacks.
 */
package ru.pelraro.fragments.adapter;

import com.google.android.gms.plus.PlusOneButton;

public interface PlateActionListener extends PlusOneButton.OnPlusOneClickListener, LikeCallbacks {
    void onSkip();
    void onCancelAction();
    void onOkAction();
}
