/*
 * Binds an interactive MyTargetAd: after the base binding, it registers the holder's container
 * view on the ad together with the title, description, call-to-action, icon, image and container
 * views. Instances are created only through create.
 */
package ru.pelraro.fragments.adapter;

import android.support.annotation.NonNull;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import ru.pelraro.mailbox.content.InteractedMyTargetAd;

public class InteractedAdViewBinder extends MyTargetAdViewBinder<InteractedMyTargetAd> {

    private InteractedAdViewBinder(@NonNull InteractedMyTargetAd ad) {
        super(ad);
    }

    public static InteractedAdViewBinder create(@NonNull InteractedMyTargetAd ad) {
        return new InteractedAdViewBinder(ad);
    }

    @Override
    public void bind(@NonNull final AdAdapter.MyTargetAdHolder holder) {
        super.bind(holder);
        ArrayList<View> views = new ArrayList<>(Arrays.asList(new View[]{holder.titleView, holder.descriptionView,
                holder.ctaView, holder.iconView, holder.imageView, holder.containerView}));
        getAd().registerView(holder.containerView, views);
    }
}
