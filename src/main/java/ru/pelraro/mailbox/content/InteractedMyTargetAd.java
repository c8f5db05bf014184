/*
 * An ad that can be bound to a view together with the list of views that accept clicks.
 */
package ru.pelraro.mailbox.content;

import android.view.View;

import java.util.List;

public interface InteractedMyTargetAd extends MyTargetAd {

    void registerView(View view, List<View> clickableViews);
}
