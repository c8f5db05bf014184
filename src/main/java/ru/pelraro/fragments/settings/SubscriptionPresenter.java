/*
 * Contract for the subscription list screen: the view asks for loading, and for purchases by list
 * position. The presenter answers with display items or a purchase-unavailable signal.
 */
package ru.pelraro.fragments.settings;

import android.app.Activity;

import java.util.List;

import ru.pelraro.mailapp.subscription.SubscriptionPeriod;

public interface SubscriptionPresenter {

    void loadSubscriptions();
    void openSubscription(Activity activity, int position);

    interface SubscriptionItem {
        String getTitle();

        String getProductId();

        SubscriptionPeriod getPeriod();
    }

    interface SubscriptionView {
        void onSubscriptionsLoaded(List<SubscriptionItem> subscriptions);

        void onPurchaseUnavailable();
    }
}
